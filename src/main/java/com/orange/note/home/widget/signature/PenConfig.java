/*
 * Lazily created shared pen settings: the current pen level and the screen size from the system
 * display metrics. It maps a level either to a stroke-builder size or to a line width proportional
 * to the screen width.
 */
package com.orange.note.home.widget.signature;

import android.content.res.Resources;

public class PenConfig {
    public int screenWidth;
    public int screenHeight;
    public boolean initialized;

    /**
     * Not synchronized; the first call sets level 3, which overrides the field default of 2.
     */
    public static PenConfig getInstance (){
        if(instance==null){
            instance = new PenConfig();
            instance.level = 3;
            instance.screenWidth =  Resources.getSystem().getDisplayMetrics().widthPixels;
            instance.screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

            instance.initialized = false;
        }
        return instance;
    }

    private static PenConfig instance = null;

    public int level = 2;

    public float getPenSize(float level){
        // Levels 1 to 5 give 4, 5, 6, 8 and 10; any other value falls back to 6.
        float size = 6;
        if(level==1){
            size = 4;
        }else if(level==2){
            size = 5;
        }else if(level==3){
            size = 6;
        }else if(level==4){
            size = 8;
        }else if(level==5){
            size = 10;
        }
        return size;
    }

    public float getPenWidth(float level) {
        // For example, a 1080 px screen gives a base of 2.7, and level 3 gives 3.51; levels
        // outside 0 to 4 keep the base unchanged.
        float base = screenWidth * 0.0025f;

        if(level==0){
            base *= 0.6f;
        }else if(level==1){
            base *= 0.8f;
        }else if(level==2){
            base *= 1.0f;
        }else if(level==3){
            base *= 1.3f;
        }else if(level==4){
            base *= 1.5f;
        }
        return base;
    }
}
