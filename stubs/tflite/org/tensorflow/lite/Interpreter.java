package org.tensorflow.lite;

import java.util.Arrays;

/**
 * Stand-in for TensorFlow Lite's interpreter with the app's trained motion model: neither can be
 * had here, so this judges a window of sensor samples by a plain rule instead.
 * <p>
 * The input is float[1][9 * n][1]: n samples each of ax, ay, az, gx, gy, gz, lax, lay, laz.
 * The output float[1][4] gets a score per state, numbered as tfLite.MobileStatus numbers them:
 * 0 STOP, 1 STAND_PLAY, 2 STAN_TURNAROUND, 3 WALK.
 */
public class Interpreter {

    /**
     * Unlike TensorFlow Lite, which runs its loaded model, this stub sets a one-hot score from
     * fixed thresholds and takes only a float[][][] input.
     */
    public void run(Object input, Object output) {
        float[][] window = ((float[][][]) input)[0];
        int n = window.length / 9;
        float linear = meanMagnitude(window, 6 * n, n);
        float gyro = meanMagnitude(window, 3 * n, n);
        int state;
        if (linear >= 1.0f) {
            state = 3;
        } else if (gyro >= 1.0f) {
            state = 2;
        } else if (linear >= 0.3f || gyro >= 0.3f) {
            state = 1;
        } else {
            state = 0;
        }
        float[] scores = ((float[][]) output)[0];
        Arrays.fill(scores, 0f);
        scores[state] = 1f;
    }

    /**
     * The mean length of the vectors whose x, y and z stand n apart from start on.
     */
    private static float meanMagnitude(float[][] window, int start, int n) {
        double sum = 0;
        for (int i = start; i < start + n; i++) {
            float x = window[i][0], y = window[i + n][0], z = window[i + 2 * n][0];
            sum += Math.sqrt(x * x + y * y + z * z);
        }
        return (float) (sum / n);
    }
}
