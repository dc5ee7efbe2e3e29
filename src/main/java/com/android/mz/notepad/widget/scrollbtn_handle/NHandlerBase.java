/*
 * The base touch handler for a bottom-bar button, plus the slide animations that swap the bar for
 * the handwriting panel. Each handler holds its button, the sibling group and the activity.
 * Subclasses override onTouchEvent, sel and unSel, and call clearSelByGroup so only one button in
 * the group stays selected. The two open methods record their target panel id in the static
 * currentMenu and register this handler as the animation listener, so onAnimationEnd can set the
 * final visibility from that shared value.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.widget.OpenLookViewControl;
import com.android.mz.notepad.widget.ScrollButton;
import com.android.mznote.R;

import java.util.List;

public class NHandlerBase implements Animation.AnimationListener{

    public ScrollButton scrollBtn;
    public EditNoteActivity context;
    public List<ScrollButton> scrollBtnGroup;
    public NHandlerBase(ScrollButton scrollBtn, List<ScrollButton> scrollBtnGroup,EditNoteActivity context) {
        this.scrollBtn = scrollBtn;
        this.scrollBtnGroup = scrollBtnGroup;
        this.context = context;
    }
    public void onTouchEvent(MotionEvent event) {

    }
    /**
     * The group must be non-null. Siblings are compared by reference, so the caller's own button
     * is skipped and every other button's handler runs its unSel, for example hiding the soft
     * keyboard or the image panel.
     */
    public void clearSelByGroup(){
        for(ScrollButton scrollBtn : scrollBtnGroup){
            if(scrollBtn!=this.scrollBtn){
                scrollBtn.nhandler.unSel();
            }
        }
    }
    //被取消选择
    public void unSel(){
    	
    }
    //被选择
    public void sel(){
    	
    }
    
    //覆盖式翻推出一个控制版菜单
    public void openBottomHandMenu(){
            // Slides the bar down by a full screen height over 300 ms while handwrite_layout is
            // shown beneath it. onAnimationEnd then hides the bar.
            TranslateAnimation mOpenLayoutAnim = new TranslateAnimation(
                0, 0, 0, EditNoteActivity.screenH);
            mOpenLayoutAnim.setDuration(300);
            mOpenLayoutAnim.setAnimationListener(this);
            mOpenLayoutAnim.setInterpolator(context,
                    android.R.anim.accelerate_interpolator);
            // Set before the animation starts so onAnimationEnd knows which branch to take.
            currentMenu = R.id.handwrite_layout;
            context.findViewById(R.id.handwrite_layout)
                    .setVisibility(View.VISIBLE);
            context.scrollView.startAnimation(mOpenLayoutAnim);
            OpenLookViewControl.setMayBeStart(context.control.openLookViewControl, true);
    }

    /**
     * Static, so every handler shares it; the most recent open call decides what any finishing
     * animation does.
     */
    public static int currentMenu;
    
    //覆盖式划入一个控制版菜单
    public void openBottonMenu(){
        // The reverse slide, from screenH back to the bar's resting position.
        TranslateAnimation mOpenLayoutAnim = new TranslateAnimation(
            0, 0, EditNoteActivity.screenH, 0);
        mOpenLayoutAnim.setDuration(300);
        mOpenLayoutAnim.setAnimationListener(this);
        mOpenLayoutAnim.setInterpolator(context,
                android.R.anim.accelerate_interpolator);
        currentMenu = R.id.scrollView;
        // A GONE view does not run its animation, so the bar is shown before it slides in.
        context.scrollView.setVisibility(View.VISIBLE);
        context.scrollView.startAnimation(mOpenLayoutAnim);
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Without fillAfter the animated view returns to its layout position when the animation
        // ends. In the handwrite case, both bar views are therefore set to GONE so the bar does
        // not reappear.
        if (currentMenu==R.id.scrollView) {
            context.findViewById(R.id.scroll_layout).setVisibility(View.VISIBLE);
            context.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        } else if (currentMenu==R.id.handwrite_layout) {
            context.findViewById(R.id.handwrite_layout).setVisibility(View.VISIBLE);
            context.findViewById(R.id.scroll_layout).setVisibility(View.GONE);
            context.findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    public void scroll(){
        // Jumps to the left edge and then smooth-scrolls right by one screen width, bringing the
        // later buttons into view.
        HorizontalScrollView scrollView = (HorizontalScrollView)context.findViewById(R.id.scrollView);
        scrollView.scrollTo(0,0);
        scrollView.fling(0);
        scrollView.smoothScrollBy(EditNoteActivity.screenW, 0);
    }
}
