/*
 * Computes an XOR checksum over an Integer array.
 */
package com.caltefen.www.utils;

public class XorVerifyUtils {

    // 异或
    public static Integer xorComputeResult(Integer[] intResult){


        // Overwrites the caller's array with running XORs, so {1,2,4} becomes {1,3,7} and returns
        // 7. An array with fewer than two elements returns 0.
        for (int j = 1;j < intResult.length ; j++) {
            intResult[j] = intResult[j-1] ^ intResult[j];

            if(j == intResult.length-1){
               return intResult[j];
            }
        }
        return 0;
    }

}
