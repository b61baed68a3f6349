/*
 * Sorts MapObject instances by their distance from the user, using Type1MapListView.getDistance,
 * for use in sorting calls. The constructor accepts an order type only if it lies within
 * MIN_TYPE..MAX_TYPE. compare switches on that type. A pair that is not two MapObjects, an unknown
 * type, or a failed lookup gives a zero or neutral result instead of an error.
 */
package com.bellero.maker.tool;

import com.bellero.maker.object.MapObject;
import com.bellero.maker.view.Type1MapListView;

import java.util.Comparator;

/**
 * 用來排序MapObject的排序類
 * 
 */

//Comparator: 比較器，接受兩個物件，比較大小，進而排序。
public class DistanceComparator implements Comparator<Object> {

    public static final int ORDER_DISTANCE_ASC = 0;

    /**
     * Both bounds are 0, so ORDER_DISTANCE_ASC is the only type the constructor accepts.
     */
    int MIN_TYPE = 0;
    int MAX_TYPE = 0;

    private int orderType = ORDER_DISTANCE_ASC;

    //若使用者傳入的的排序種類在限制的範圍內，則歸類為透過 orderType 進行排序。
    public DistanceComparator(int orderType) {
        // An out-of-range value such as 5 hits the empty statement and keeps the default
        // ORDER_DISTANCE_ASC.
        if (orderType < MIN_TYPE || orderType > MAX_TYPE)
            ;
        else
            this.orderType = orderType;
    }

    //排序邏輯
    @Override
    public int compare(Object left, Object right) {

        // Stays 0 for non-MapObject pairs and for unknown order types, so such pairs count as
        // equal and keep their relative order under a stable sort.
        int comparator_value = 0;  //回傳的最終值，將決定要如何排序

        //若排序物件是 MapObject 的話進行排序行為
        if (left instanceof MapObject && right instanceof MapObject) {

            try {
                switch (orderType) {

                    case ORDER_DISTANCE_ASC:    //依距離由近到遠排序

                        // Example: a left distance of 120.5 and a right distance of 80.0 reach the
                        // second branch and return 1, so the right object sorts first.
                        double left_distance = 0;
                        double right_distance = 0;

                        // If getDistance throws, the distance stays 0, so that object sorts as if
                        // it were at the user's position.
                        try {
                            left_distance = Type1MapListView.getDistance((MapObject) left);    //比對左邊物件與目前使用者位置距離並儲存
                        } catch (Exception e) {
                        }

                        try {
                            right_distance = Type1MapListView.getDistance((MapObject) right);  //比對右邊物件與目前使用者位置距離並儲存
                        } catch (Exception e) {
                        }

                        //若左邊物件小於右邊
                        if (left_distance < right_distance) {
                            comparator_value = -1;

                        //   若左邊物件大於右邊
                        } else if (left_distance > right_distance) {
                            comparator_value = 1;


                        //左右物件距離相等
                        } else {
                            comparator_value = 0;
                        }
                        break;
                    default:    //其他排序種類: 不變動位置
                        break;
                }
            } catch (Exception e) {    //任何過程錯誤的概要
                e.printStackTrace();
            }
        }

        return comparator_value;
    }


}
