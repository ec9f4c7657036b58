/*
 * Numeric helpers for smoothing and trend estimation. kalman runs a one-dimensional Kalman filter
 * over an array of observations, optionally seeded with an earlier estimate and error covariance
 * so a new batch can continue from a previous one. linearFit fits a least-squares line to values
 * indexed by position, using Apache Commons Math's SimpleRegression.
 */
package com.caltefen.www.tfLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.regression.RegressionResults;
import org.apache.commons.math3.stat.regression.SimpleRegression;

public class WeaveFilter {

    /**
     * Both noise variances are mutable statics shared by every call; raising R relative to Q
     * lowers the gain K, so observations move the estimate less.
     */
    public static double Q = 0.000001D; //  过程噪声方差
    public static double R = 0.025D;  //  观测噪声方差

    /**
     * 卡尔曼滤波
     *
     * @param z       观测值
     * @param n_iter  迭代次数
     * @param preXhat 初始预测值
     * @param preP    初始 P
     * @return "data" 为滤波结果, "p" 为最后的误差协方差
     */
    public synchronized static Map<String, Object> kalman(double[] z, int n_iter, Double preXhat, Double preP) {

        int data_size = z.length;
        double[] xhat = zeros(data_size);
        double[] P = zeros(data_size);
        double[] xhatminus = zeros(data_size);
        double[] Pminus = zeros(data_size);
        double[] K = zeros(data_size);
        float A = 1.0F;     //状态的系统参数
        float H = 1.0F;


        // Without a previous estimate the filter starts from a fixed seed of -60.
        if (preXhat == null) {
            xhat[0] = -60.0D;    //后验预测的初始值
        } else {
            xhat[0] = preXhat;   // 预测的初始值为上一次点
        }

        if (preP == null) {
            P[0] = 1.0D; //后验预测误差协方差矩阵的初始值
        } else {
            P[0] = preP;   //  预测的初始值为上一次点的 P
        }


        // The loop starts at k = 1, so z[0] is never used and xhat[0] is the seed; n_iter must not
        // exceed z.length. With P[0] = 1, Pminus[1] = 1.000001 and K[1] is about 0.9756, so the
        // first step moves almost all the way to z[1].
        for (int k = 1; k < n_iter; k++) {
            xhatminus[k] = A * xhat[k - 1];
            Pminus[k] = A * P[k - 1] + Q;
            K[k] = Pminus[k] / (Pminus[k] + R);
            xhat[k] = xhatminus[k] + K[k] * (z[k] - H * xhatminus[k]);
            P[k] = (1 - K[k] * H) * Pminus[k];
        }

        Map<String, Object> res = new HashMap<>();
        res.put("data", xhat);
        // Read from the last slot of P, which the loop fills only when n_iter equals z.length.
        res.put("p", P[P.length - 1]);
        return res;
    }

    public static void agv() {

    }


    /**
     * Returns a new array of the given length with every entry 0.0.
     */
    private static double[] zeros(int dataSize) {
        double[] res = new double[dataSize];
        for (int i = 0; i < dataSize; i++) {
            res[i] = 0.0D;
        }
        return res;
    }


    /**
     * 线性拟合
     */
    public static double[] linearFit(double[] input) {

        // Output layout: [intercept, slope, R squared].
        double[] res = new double[3];

        List<double[]> data = new ArrayList<>();

        for (int x = 0; x < input.length; x++) {
            double y = input[x];
            // Each value is paired with its index as x; for example, input {1, 3, 5} gives points
            // (0,1), (1,3), (2,5), which fit intercept 1, slope 2 and R squared 1.
            double[] xy = new double[]{x, y};
            data.add(xy);
        }
        double[][] dataArray = data.toArray(new double[0][]);
        SimpleRegression regression = new SimpleRegression();
        regression.addData(dataArray);
        RegressionResults results = regression.regress();
        // Index 0 is the intercept because SimpleRegression includes an intercept term by default.
        double b = results.getParameterEstimate(0); //截距
        double k = results.getParameterEstimate(1); //斜率
        double r2 = results.getRSquared();          //相关系数的平方
        res[0] = b;
        res[1] = k;
        res[2] = r2;
        return res;
    }

}
