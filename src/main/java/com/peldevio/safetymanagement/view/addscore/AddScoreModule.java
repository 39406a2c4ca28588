/*
 * Supplies a fresh AddScore instance each time it is called.
 */
package com.peldevio.safetymanagement.view.addscore;

public class AddScoreModule {
    public static AddScore provideAddScore() {
        return new AddScore();
    }
}
