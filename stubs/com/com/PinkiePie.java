// Stand-in for the ad SDK's marker class (not served by the registries here): the mediator calls
// it where an ad is handed to the SDK; it does nothing.
package com;

public class PinkiePie {
    public static void DianePie() {
    }
}
