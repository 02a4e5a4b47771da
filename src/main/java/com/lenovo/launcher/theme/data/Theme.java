/*
 * Keeps a bit mask of downloaded, applied and update flags for a theme and reduces it to one
 * ThemeState. Update wins over applied, and applied wins over downloaded. Subclasses supply the
 * loading, preview, apply and delete behaviour. Clicking a theme starts a detail screen through an
 * implicit intent that carries the theme identity and the content type it was opened from.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;

public abstract class Theme extends Content {

    public enum ThemeState{
        NORMAL,
        DOWNLOADED,
        APPLIED,
        UPDATE
    }

    /**
     * Bit mask of the flags below. Zero means NORMAL, which has no bit of its own.
     */
    private int mFlag = 0x0000;
    private static final int DOWNLOADED = 0x0002;  // 0000 0000 0000 0010
    private static final int APPLIED = 0x0004; // 0000 0000 0000 0100
    private static final int UPDATE = 0x0008;  // 0000 0000 0000 1000


    public Theme(String indentity) {
        super(indentity);
    }

    /**
     * ORs in the bit for the state, so flags accumulate: DOWNLOADED then APPLIED gives 0x0006.
     * NORMAL and null leave the mask unchanged.
     */
    public void addThemeMask(ThemeState state){
        if(state != null){
            switch (state) {
            case DOWNLOADED:
                mFlag |= DOWNLOADED;
                break;
                
            case APPLIED:
                mFlag |= APPLIED;
                break;
                
            case UPDATE:
                mFlag |= UPDATE;
                break;

            default:
                break;
            }
        }
    }
    
    /**
     * Clears only the bit for the given state and keeps the others. NORMAL and null do nothing.
     */
    public void removeThemeMask(ThemeState state){
        if(state != null){
            switch (state) {
            case DOWNLOADED:
                mFlag &= ~DOWNLOADED;
                break;
                
            case APPLIED:
                mFlag &= ~APPLIED;
                break;
                
            case UPDATE:
                mFlag &= ~UPDATE;
                break;

            default:
                break;
            }
        }
    }
    
    public void resetThemeMask(){
        mFlag = 0x0000;
    }
    
    /**
     * Checks the bits in priority order: mask 0x000E gives UPDATE, 0x0006 gives APPLIED and 0x0002
     * gives DOWNLOADED.
     */
    public ThemeState getThemeState(){
        ThemeState s = ThemeState.NORMAL;
        
        if((mFlag & UPDATE) == UPDATE){
            s = ThemeState.UPDATE;
        }else if((mFlag & APPLIED) == APPLIED){
            s = ThemeState.APPLIED;
        }else if((mFlag & DOWNLOADED) == DOWNLOADED){
            s = ThemeState.DOWNLOADED;
        }
        
        return s;
    }

    @Override
    public void onContentClick(Context context, Manager.ContentType from) {
        Intent intent = new Intent("com.lenovo.launcher.action.THEME_DETAIL_MARKET");
        intent.putExtra("EXTRA_INDENTITY", mIdentity);
        intent.putExtra("EXTRA_CONTENT_TYPE",from);
        
        context.startActivity(intent);

    }

}
