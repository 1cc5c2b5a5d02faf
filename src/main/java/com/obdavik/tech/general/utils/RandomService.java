package com.obdavik.tech.general.utils;

import com.obdavik.tech.kids_brain_trainer.lib.CRandomService;

/**
 * The services' name for CRandomService, which does the work: inclusive rand and an in-place
 * shuffle.
 */
public class RandomService extends CRandomService {
}
