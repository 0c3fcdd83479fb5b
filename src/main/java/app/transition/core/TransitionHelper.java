/*
 * Maps integer state codes: 1 and 4 count as finished, 2 hands the black colour to the driver and
 * 3 the white one; other states change nothing.
 */
package app.transition.core;

public class TransitionHelper {

    public static boolean isFinishedState(int state) {
        return state == 1 || state == 4;
    }

    public static void applyFillColor(TransitionDriver driver, int state) {
        switch (state) {
            case 2:
                driver.setParams(LinearTransition.BLACK_RGBA);
                break;
            case 3:
                driver.setParams(LinearTransition.WHITE_RGBA);
                break;
        }


    }
}
