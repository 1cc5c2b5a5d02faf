package com.obdavik.tech.kids_brain_trainer.lib;

import java.util.Random;

public class CRandomService {
    static private Random s_RandGenerator = new Random();

    /**
     * Inclusive range in either argument order, e.g. rand(5, 2) returns 2 to 5.
     */
    static public int rand(int n1, int n2) {
        // This function gets as input n1 and n2 - and will return
        // a randomally selected one element buyween them !
        // I will determine arr_start and arr_end:
        int arr_start = Math.min(n1, n2);
        int arr_end = Math.max(n1, n2);
        // now will randomally select from them ...
        // and will return the resulting randomed number:
        return s_RandGenerator.nextInt(arr_end - arr_start + 1) + arr_start;
    }

    /**
     * In-place Fisher-Yates shuffle. nextInt(i + 1) yields 0 to i.
     */
    public static void shuffle(Integer[] ar) {
        for (int i = ar.length - 1; i > 0; i--) {
        	int index = Math.abs(s_RandGenerator.nextInt(i + 1));
        	index = index % ar.length;
            // Simple swap
            Integer a = ar[i];
            ar[i] = ar[index];
            ar[index] = a;
        }
    }
}
