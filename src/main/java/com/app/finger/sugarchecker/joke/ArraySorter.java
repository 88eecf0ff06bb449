/*
 * Orders Help items by ascending sortingIndex, returning -1, 1 or 0. OfferwallActivity passes it
 * to Collections.sort, which is stable, so items with equal indexes keep their earlier order.
 */
package com.app.finger.sugarchecker.joke;

import com.app.finger.sugarchecker.joke.model.Help;

import java.util.Comparator;

public class ArraySorter implements Comparator<Help> {

    @Override
    public int compare(Help one, Help another) {
        int returnVal = 0;

        if(one.getSortingIndex() <  another.getSortingIndex()){
            returnVal = -1;
        }else if(one.getSortingIndex() >  another.getSortingIndex()){
            returnVal = 1;
        }else if(one.getSortingIndex() == another.getSortingIndex()){
            returnVal = 0;
        }
        return returnVal;
    }
}
