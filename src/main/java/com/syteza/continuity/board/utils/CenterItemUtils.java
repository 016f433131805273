/*
 * Picks, from a list of candidate view positions, the entry whose gap from the middle block is
 * smallest.
 */
package com.syteza.continuity.board.utils;

import java.util.List;

public class CenterItemUtils {
    /*获取距离中间block 的差距最小的项*/
    public static CenterViewItem getMinDifferItem(List<CenterViewItem> mCenterItemList) {
        CenterViewItem minCenterViewItem=mCenterItemList.get(0);
        for(int i=0;i<mCenterItemList.size();i++){
            // Using <= lets a later tie win, so differs 3, 1, 1 return the item at index 2; an
            // empty list throws at get(0).
            if(mCenterItemList.get(i).differ<=minCenterViewItem.differ){
                minCenterViewItem=mCenterItemList.get(i);
            }
        }
        return minCenterViewItem;
    }

    public static class CenterViewItem{
        //当前需要判断的view 的位置
        public int position;
        //当前需要判断的view 的差距
        public int differ;
        public CenterViewItem(int position,int differ){
            this.position=position;
            this.differ=differ;
        }
    }
}
