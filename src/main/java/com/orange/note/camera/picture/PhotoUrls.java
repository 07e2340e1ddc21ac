/*
 * Keeps up to three URLs in each of four slot lists: cards, original images, thumbnails and
 * remarks. Each list always holds three entries, and null marks an empty slot. Slots are written
 * by fixed index, by range-checked index, or into the first empty slot. Removing a slot shifts the
 * later ones up, and cards and images are removed together so their indexes stay aligned. Reads
 * return single slots, lists with empty slots dropped, or a flat twelve-entry array.
 */
package com.orange.note.camera.picture;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoUrls implements Serializable {
    /**
     * Pre-filling three nulls lets get and set on indexes 0 to 2 work from the start; every
     * fixed-index accessor below depends on the size staying three.
     */
    private final List<String> cardUrls = new ArrayList<String>(3){
        {
            add(null);
            add(null);
            add(null);
        }
    };
    //原图URL
    private final List<String> imageUrls = new ArrayList<String>(3){
        {
            add(null);
            add(null);
            add(null);
        }
    };

    /**
     * Not final, unlike the card and image lists, because setThumbUrls replaces it with a new
     * list.
     */
    private List<String> thumbUrls = new ArrayList<String>(3){
        {
            add(null);
            add(null);
            add(null);
        }
    };

    private List<String> remarkUrls = new ArrayList<String>(3){
        {
            add(null);
            add(null);
            add(null);
        }
    };

    /**
     * Null slots become empty strings, so getAllUrls never hands out null.
     */
    private String[] imageArray(){
        String[] urlArray = new String[3];
        Arrays.fill(urlArray, "");
        String imgUrl0 = imageUrls.get(0);
        if(imgUrl0 != null) {
            urlArray[0] = imgUrl0;
        }
        String imgUrl1 = imageUrls.get(1);
        if(imgUrl1 != null) {
            urlArray[1] = imgUrl1;
        }
        String imgUrl2 = imageUrls.get(2);
        if(imgUrl2 != null) {
            urlArray[2] = imgUrl2;
        }

        return urlArray;
    }

    private String[] cardArray(){
        String[] urlArray = new String[3];
        Arrays.fill(urlArray, "");
        String imgUrl0 = cardUrls.get(0);
        if(imgUrl0 != null) {
            urlArray[0] = imgUrl0;
        }
        String imgUrl1 = cardUrls.get(1);
        if(imgUrl1 != null) {
            urlArray[1] = imgUrl1;
        }
        String imgUrl2 = cardUrls.get(2);
        if(imgUrl2 != null) {
            urlArray[2] = imgUrl2;
        }

        return urlArray;
    }

    private String[] remarkArray(){
        String[] urlArray = new String[3];
        Arrays.fill(urlArray, "");
        String imgUrl0 = remarkUrls.get(0);
        if(imgUrl0 != null) {
            urlArray[0] = imgUrl0;
        }
        String imgUrl1 = remarkUrls.get(1);
        if(imgUrl1 != null) {
            urlArray[1] = imgUrl1;
        }
        String imgUrl2 = remarkUrls.get(2);
        if(imgUrl2 != null) {
            urlArray[2] = imgUrl2;
        }
        return urlArray;
    }

    private String[] thumbArray(){
        String[] urlArray = new String[3];
        Arrays.fill(urlArray, "");
        String imgUrl0 = thumbUrls.get(0);
        if(imgUrl0 != null) {
            urlArray[0] = imgUrl0;
        }
        String imgUrl1 = thumbUrls.get(1);
        if(imgUrl1 != null) {
            urlArray[1] = imgUrl1;
        }
        String imgUrl2 = thumbUrls.get(2);
        if(imgUrl2 != null) {
            urlArray[2] = imgUrl2;
        }
        return urlArray;
    }

    public String getImageUrl2(){
        return imageUrls.get(2);
    }

    /**
     * Null and empty slots are skipped, so the result can be shorter than three and its positions
     * need not match slot indexes. For example, slots [a, null, c] give [a, c].
     */
    public ArrayList<String> getCardUrls(){
        ArrayList<String> cardUrls = new ArrayList<>();
        for(int k = 0; k < this.cardUrls.size(); ++k){
            String cardUrl = this.cardUrls.get(k);
            if(!TextUtils.isEmpty(cardUrl)){
                cardUrls.add(cardUrl);
            }
        }
        return cardUrls;
    }

    public String getCardUrl0(){
        return cardUrls.get(0);
    }

    public String getCardUrl1(){
        return cardUrls.get(1);
    }

    public String getCardUrl2(){
        return cardUrls.get(2);
    }

    public ArrayList<String> getRemarkUrls(){
        ArrayList<String> remarkWebUrls = new ArrayList<>();
        for(int k = 0; k < this.remarkUrls.size(); ++k){
            String img = this.remarkUrls.get(k);
            if(!TextUtils.isEmpty(img)){
                remarkWebUrls.add(img);
            }
        }
        return remarkWebUrls;
    }

    public String getRemarkUrl0(){
        return remarkUrls.get(0);
    }

    public String getRemarkUrl1(){
        return remarkUrls.get(1);
    }

    public String getRemarkUrl2(){
        return remarkUrls.get(2);
    }

    public ArrayList<String> getThumbUrls(){
        ArrayList<String> thumbWebUrls = new ArrayList<>();
        for(int k = 0; k < this.thumbUrls.size(); ++k){
            String img = this.thumbUrls.get(k);
            if(!TextUtils.isEmpty(img)){
                thumbWebUrls.add(img);
            }
        }
        return thumbWebUrls;
    }

    public String getThumbUrl0(){
        return thumbUrls.get(0);
    }

    public String getThumbUrl1(){
        return thumbUrls.get(1);
    }

    public String getThumbUrl2(){
        return thumbUrls.get(2);
    }

    /**
     * An index outside 0..2 is ignored without error and leaves every slot unchanged.
     */
    public void setThumbUrl(String thumbUrl, int index){
        if(index < 0 || index > 2){
            return;
        }

        thumbUrls.set(index, thumbUrl);
    }

    public void setCardUrl(String cardUrl, int index){
        if(index < 0 || index > 2){
            return;
        }

        cardUrls.set(index, cardUrl);
    }

    public void setRemarkUrl(String remarkUrl, int index){
        if(index < 0 || index > 2){
            return;
        }

        remarkUrls.set(index, remarkUrl);
    }

    /**
     * Fills the first slot that is null or empty. If slots 0 and 1 are both taken, slot 2 is
     * overwritten whatever it holds. For example, [a, null, c] plus x gives [a, x, c], and [a, b,
     * c] plus x gives [a, b, x].
     */
    public void addThumbUrl(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrls.get(0))) {
            thumbUrls.set(0, thumbUrl);
            return;
        }
        if (TextUtils.isEmpty(thumbUrls.get(1))) {
            thumbUrls.set(1, thumbUrl);
            return;
        }
        thumbUrls.set(2, thumbUrl);
    }

    public void addImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrls.get(0))) {
            imageUrls.set(0, imageUrl);
            return;
        }
        if (TextUtils.isEmpty(imageUrls.get(1))) {
            imageUrls.set(1, imageUrl);
            return;
        }
        imageUrls.set(2, imageUrl);
    }

    public void addCardUrl(String cardUrl) {
        if (TextUtils.isEmpty(cardUrls.get(0))) {
            cardUrls.set(0, cardUrl);
            return;
        }
        if (TextUtils.isEmpty(cardUrls.get(1))) {
            cardUrls.set(1, cardUrl);
            return;
        }
        cardUrls.set(2, cardUrl);
    }

    public void addRemarkUrl(String remarkUrl) {
        if (TextUtils.isEmpty(remarkUrls.get(0))) {
            remarkUrls.set(0, remarkUrl);
            return;
        }
        if (TextUtils.isEmpty(remarkUrls.get(1))) {
            remarkUrls.set(1, remarkUrl);
            return;
        }
        remarkUrls.set(2, remarkUrl);
    }

    public void setImageUrl0(String imageUrl) {
        imageUrls.set(0, imageUrl);
    }

    public void setImageUrl1(String imageUrl) {
        imageUrls.set(1, imageUrl);
    }

    public void setImageUrl2(String imageUrl) {
        imageUrls.set(2, imageUrl);
    }

    public void setCardUrl0(String cardUrl) {
        cardUrls.set(0, cardUrl);
    }

    public void setCardUrl1(String cardUrl) {
        cardUrls.set(1, cardUrl);
    }

    public void setCardUrl2(String cardUrl) {
        cardUrls.set(2, cardUrl);
    }

    public void setRemarkUrl0(String remarkUrl) {
        remarkUrls.set(0, remarkUrl);
    }

    public void setThumbUrl0(String imageUrl) {
        thumbUrls.set(0, imageUrl);
    }

    public void setThumbUrl1(String imageUrl) {
        thumbUrls.set(1, imageUrl);
    }

    public void setThumbUrl2(String imageUrl) {
        thumbUrls.set(2, imageUrl);
    }

    /**
     * Slots are nulled rather than removed so the list keeps exactly three entries.
     */
    public void clearImageUrls() {
        imageUrls.set(0, null);
        imageUrls.set(1, null);
        imageUrls.set(2, null);
    }

    public void clearCardUrls() {
        cardUrls.set(0, null);
        cardUrls.set(1, null);
        cardUrls.set(2, null);
    }

    /**
     * Shifts the slots after the index up one place and nulls slot 2, which keeps filled slots
     * packed at the front. For example, removing index 0 from [a, b, c] gives [b, c, null]. Any
     * index other than 0, 1 or 2 changes nothing.
     */
    public void removeThumbUrl(int index){
        if(index == 2){
            thumbUrls.set(2, null);
        }
        else if(index == 1){
            thumbUrls.set(1, thumbUrls.get(2));
            thumbUrls.set(2, null);
        }
        else if(index == 0){
            thumbUrls.set(0, thumbUrls.get(1));
            thumbUrls.set(1, thumbUrls.get(2));
            thumbUrls.set(2, null);
        }
    }

    /**
     * Applies the same one-place shift to the card list and then the image list at the same index.
     * An index outside 0..2 leaves both unchanged.
     */
    public void removeCardAndImageUrl(int index){
        if(index == 2){
            cardUrls.set(2, null);
        }
        else if(index == 1){
            cardUrls.set(1, cardUrls.get(2));
            cardUrls.set(2, null);
        }
        else if(index == 0){
            cardUrls.set(0, cardUrls.get(1));
            cardUrls.set(1, cardUrls.get(2));
            cardUrls.set(2, null);
        }

        //原图跟card+box的删除保持同步
        if(index == 2){
            imageUrls.set(2, null);
        }
        else if(index == 1){
            imageUrls.set(1, imageUrls.get(2));
            imageUrls.set(2, null);
        }
        else if(index == 0){
            imageUrls.set(0, imageUrls.get(1));
            imageUrls.set(1, imageUrls.get(2));
            imageUrls.set(2, null);
        }
    }

    public void removeRemarkUrl(int index){
        if(index == 2){
            remarkUrls.set(2, null);
        }
        else if(index == 1){
            remarkUrls.set(1, remarkUrls.get(2));
            remarkUrls.set(2, null);
        }
        else if(index == 0){
            remarkUrls.set(0, remarkUrls.get(1));
            remarkUrls.set(1, remarkUrls.get(2));
            remarkUrls.set(2, null);
        }
    }

    /**
     * Starts from three fresh null slots, so any slot the argument does not cover ends up empty,
     * and entries past index 2 are skipped. Arrays.asList gives a fixed-size list that still
     * allows set, so the size stays three. A null argument throws NullPointerException at size().
     */
    public void setRemarkUrls(List<String> remoteRemarkUrls){
        remarkUrls = Arrays.asList(null, null, null);
        for(int m = 0; m < remoteRemarkUrls.size(); ++m){
            if(m <= 2) {
                remarkUrls.set(m, remoteRemarkUrls.get(m));
            }
        }
    }

    /**
     * Replaces the list the same way as setRemarkUrls. For example, [x] gives [x, null, null], and
     * a longer list keeps only its first three entries.
     */
    public void setThumbUrls(List<String> remoteThumbUrls){
        thumbUrls = Arrays.asList(null, null, null);
        for(int m = 0; m < remoteThumbUrls.size(); ++m){
            if(m <= 2) {
                thumbUrls.set(m, remoteThumbUrls.get(m));
            }
        }
    }

    /**
     * Flattens the four lists into a fixed layout: 0-2 cards, 3-5 images, 6-8 thumbnails, 9-11
     * remarks. Empty strings stand in for null slots, so each position always names the same slot
     * whichever slots are filled.
     */
    public String[] getAllUrls(){
        String[] urls = new String[12];
        Arrays.fill(urls, "");
        String[] cards = cardArray();
        urls[0] = cards[0]; urls[1] = cards[1]; urls[2] = cards[2];
        String[] images = imageArray();
        urls[3] = images[0]; urls[4] = images[1]; urls[5] = images[2];
        String[] thumbs = thumbArray();
        urls[6] = thumbs[0]; urls[7] = thumbs[1]; urls[8] = thumbs[2];
        String[] remarks = remarkArray();
        urls[9] = remarks[0]; urls[10] = remarks[1]; urls[11] = remarks[2];
        return urls;
    }

    /**
     * Same filtering as getCardUrls: null and empty image slots are dropped, so list positions may
     * not match slot indexes.
     */
    public ArrayList<String> getImageUrls(){
        ArrayList<String> cardWebUrls = new ArrayList<>();
        for(int k = 0; k < imageUrls.size(); ++k){
            String img = imageUrls.get(k);
            if(!TextUtils.isEmpty(img)){
                cardWebUrls.add(img);
            }
        }
        return cardWebUrls;
    }

    public String getImageUrl0(){
        return imageUrls.get(0);
    }

    public String getImageUrl1(){
        return imageUrls.get(1);
    }
}
