/*
 * Draws and drives a two-state slider: a track drawable, chosen from separate on and off drawables
 * when they are set, plus a thumb drawable the user can tap or drag. onMeasure sizes the switch
 * from the drawables and reserves its width through the compound paddings. onLayout pins it to the
 * right edge under the vertical gravity, and onDraw places the thumb at thumbPosition, a pixel
 * offset from 0 to getThumbScrollRange(). onTouchEvent moves thumbPosition during a drag and, on
 * release, picks the state by fling velocity or by which half the thumb is in. State changes go
 * through setChecked, which swaps the track, notifies the three-argument listener with a fromUser
 * flag and snaps the thumb to an end.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

public class Switch extends CompoundButton
{
	/**
	 * Unlike the stock listener, this one also reports whether the change came from a tap or drag
	 * (fromUser true) or from code.
	 */
	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked, boolean fromUser);
	}

	private OnCheckedChangeListener listener;
	/**
	 * True only while toggle() or setCheckedInternal() runs, so setChecked can pass it to the
	 * listener to tell user changes from programmatic ones.
	 */
	private boolean fromUser;

    private Drawable thumbDrawable;

    /**
     * The drawable that is actually measured and drawn. It is reassigned from trackOnDrawable or
     * trackOffDrawable on state changes, falling back to whichever of them is non-null.
     */
    private Drawable trackDrawable;
    private Drawable trackOnDrawable;
    private Drawable trackOffDrawable;
    /**
     * Extra width added on each side of the thumb's intrinsic width to get thumbWidth.
     */
    private int thumbTextPadding;
    private int switchMinWidth;

    private int switchPadding;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * 0 means idle, 1 means the finger is down on the thumb but not yet past the touch slop, and 2
     * means the thumb is being dragged.
     */
    private int touchMode;
    /**
     * Fed every event from onTouchEvent, so handleTouchRelease can compute the release velocity.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    private int touchSlop;
    private int minFlingVelocity;

    /**
     * Thumb offset in pixels from the inner left edge of the track: 0 is the off end and
     * getThumbScrollRange() is the on end.
     */
    private float thumbPosition;

    /**
     * switchWidth and switchHeight are set in onMeasure, the four bounds in onLayout; onDraw and
     * hitThumb read them.
     */
    private int switchWidth;
    private int switchHeight;
    private int thumbWidth;
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;

    /**
     * Scratch rect reused for drawable paddings; its contents are valid only right after a
     * getPadding call.
     */
    private final Rect tempRect = new Rect();

    public Switch(Context context)
    {
        super(context);

        init();
    }
    
    public Switch(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }
    
    public Switch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }
    
    /**
     * Reads the scaled touch slop and minimum fling velocity used by onTouchEvent. It then runs
     * setChecked with the current state so the track drawable and thumb position match it from the
     * start.
     */
    protected void init()
    {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        
        fromUser = false;
        
        this.refreshDrawableState();
        this.setChecked(this.isChecked());
    }
    
    /**
     * Call only once the view no longer takes touch input, because onTouchEvent uses the tracker
     * directly.
     */
    public void ClearAll()
    {
    	if(this.velocityTracker != null)
    	{
    		this.velocityTracker.recycle();
    		this.velocityTracker = null;
    	}
    }

    /**
     * The pixel setters only store the value and request a new layout pass.
     */
    public void setSwitchPadding(int pixels)
    {
        switchPadding = pixels;
        requestLayout();
    }
    
    public void setThumbTextPadding(int pixels)
    {
        thumbTextPadding = pixels;
        requestLayout();
    }

    public void setSwitchMinWidth(int pixels)
    {
        switchMinWidth = pixels;
        requestLayout();
    }

    
    public int getSwitchPadding()
    {
        return switchPadding;
    }
    
    public int getThumbTextPadding()
    {
        return thumbTextPadding;
    }

    /**
     * Returns the minimum width of the switch in pixels.
     */
    public int getSwitchMinWidth()
    {
        return switchMinWidth;
    }

    /**
     * Set the drawable used for the track that the switch slides within.
     *
     * @param track Track drawable
     */
    public void setTrackDrawable(Drawable track)
    {
        trackDrawable = track;
        requestLayout();
    }

    /**
     * Picks the drawable for the state the thumb currently points at (not isChecked()), falling
     * back to whichever of on/off is set, so a lone on or off drawable serves both states.
     */
    public void setTrackOnDrawable(Drawable track)
    {
    	trackOnDrawable = track;
        
        trackDrawable = this.getTargetCheckedState() ? trackOnDrawable : trackOffDrawable;
        if(trackDrawable == null)
        	trackDrawable = trackOnDrawable;
        if(trackDrawable == null)
        	trackDrawable = trackOffDrawable;
        
        requestLayout();
    }
    
    /**
     * Same selection as setTrackOnDrawable, run after storing the off drawable.
     */
    public void setTrackOffDrawable(Drawable track)
    {
    	trackOffDrawable = track;
        
        trackDrawable = this.getTargetCheckedState() ? trackOnDrawable : trackOffDrawable;
        if(trackDrawable == null)
        	trackDrawable = trackOnDrawable;
        if(trackDrawable == null)
        	trackDrawable = trackOffDrawable;
        
        requestLayout();
    }
    
    
    /**
     * Set the drawable used for the track that the switch slides within.
     *
     * @param resId Resource ID of a track drawable
     */
    public void setTrackResource(int resId)
    {
        // The id is resolved through the context's resources; an unknown id throws
        // Resources.NotFoundException.
        this.setTrackDrawable(getContext().getResources().getDrawable(resId));
    }

    public void setTrackOnResource(int resId)
    {
        this.setTrackOnDrawable(getContext().getResources().getDrawable(resId));
    }
    
    public void setTrackOffResource(int resId)
    {
    	this.setTrackOffDrawable(getContext().getResources().getDrawable(resId));
    }
    
    /**
     * Get the drawable used for the track that the switch slides within.
     *
     * @return Track drawable
     */
    public Drawable getTrackDrawable()
    {
        return trackDrawable;
    }

    public Drawable getTrackOnDrawable()
    {
    	return trackOnDrawable;
    }
    public Drawable getTrackOffDrawable()
    {
    	return trackOffDrawable;
    }
    
    /**
     * Set the drawable used for the switch "thumb" - the piece that the user
     * can physically touch and drag along the track.
     *
     * @param thumb Thumb drawable
     */
    public void setThumbDrawable(Drawable thumb)
    {
        thumbDrawable = thumb;
        requestLayout();
    }

    /**
     * Set the drawable used for the switch "thumb" - the piece that the user
     * can physically touch and drag along the track.
     *
     * @param resId Resource ID of a thumb drawable
     */
    public void setThumbResource(int resId)
    {
        setThumbDrawable(getContext().getResources().getDrawable(resId));
    }
    
    /**
     * Get the drawable used for the switch "thumb" - the piece that the user
     * can physically touch and drag along the track.
     *
     * @return Thumb drawable
     */
    public Drawable getThumbDrawable()
    {
        return thumbDrawable;
    }

    /**
     * The switch width is added to both the left and the right compound padding, so CompoundButton
     * insets its text by the switch width on each side.
     */
    @Override
    public int getCompoundPaddingLeft()
    {
        return super.getCompoundPaddingLeft() + switchWidth;
    }

    @Override
    public int getCompoundPaddingRight()
    {
        return super.getCompoundPaddingRight() + switchWidth;
    }

    /**
     * Claiming the thumb and track lets those drawables invalidate or schedule work against this
     * view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }
    
    /**
     * Pushes the view's state (checked, pressed, enabled and so on) into both drawables so
     * state-list drawables follow it, then redraws.
     */
    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        int[] myDrawableState = getDrawableState();
        if(thumbDrawable != null)
        	thumbDrawable.setState(myDrawableState);
        if(trackDrawable != null)
        	trackDrawable.setState(myDrawableState);

        invalidate();
    }
    
    /**
     * Returns the spec size for EXACTLY and the given size otherwise; AT_MOST and UNSPECIFIED both
     * keep the drawable's own size. Example: size 120 with EXACTLY 200 gives 200, and with AT_MOST
     * 300 gives 120.
     */
    public static int GetMeasureSize(int size, int measureSpec)
    {
    	int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
        	result = specSize;
        }
        else if (specMode == MeasureSpec.AT_MOST)
        {
            result = size;
        }
        
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredHeight = 0;
        int measuredWidth = 0;
        
        // Chooses the track lazily when no setter ran before the first measure, using the same
        // fallback as the track setters.
        if(trackDrawable == null)
        {
            trackDrawable = this.getTargetCheckedState() ? trackOnDrawable : trackOffDrawable;
            if(trackDrawable == null)
            	trackDrawable = trackOnDrawable;
            if(trackDrawable == null)
            	trackDrawable = trackOffDrawable;
            
            this.refreshDrawableState();
        }
        
        // For example, a 30 px thumb with thumbTextPadding 5 gives 40. Both thumbDrawable and a
        // track drawable must be set before measuring.
        thumbWidth = thumbDrawable.getIntrinsicWidth() + thumbTextPadding * 2;
        
        measuredWidth = trackDrawable.getIntrinsicWidth();
        measuredWidth = GetMeasureSize(measuredWidth, widthMeasureSpec);
        // switchWidth must be set before super.onMeasure, because getCompoundPaddingLeft/Right
        // read it while the text is measured.
        switchWidth = measuredWidth;
        if (getText() != null && getText().length() > 0)
        {
            // Lets the button measure its text with the switch-wide compound paddings.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // With text, the view is as wide as the larger of the switch and the button measured
            // with its text between the reserved paddings.
            measuredWidth = Math.max(measuredWidth, getMeasuredWidth());
        }
        
        // Height ignores the text: it is the larger of the track and thumb heights unless the spec
        // is EXACTLY.
        measuredHeight = Math.max(trackDrawable.getIntrinsicHeight(), thumbDrawable.getIntrinsicHeight());
        measuredHeight = GetMeasureSize(measuredHeight, heightMeasureSpec);
        switchHeight = measuredHeight;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // The thumb is snapped to the end matching isChecked() because the scroll range depends on
        // switchWidth, which can change between layouts.
        setThumbPosition(isChecked());
        
        int measuredWidth = switchWidth;
        int measuredHeight = switchHeight;
        
        // The switch box is right-aligned inside the right padding and is switchWidth wide.
        final int switchRight = getWidth() - getPaddingRight();
        final int switchLeft = switchRight - measuredWidth;

        int switchTop = 0;
        int switchBottom = 0;
        // Unrecognised vertical gravity falls through to TOP. For CENTER_VERTICAL with paddingTop
        // 10, height 100, paddingBottom 10 and switchHeight 40, the top is (10 + 100 - 10) / 2 -
        // 40 / 2 = 30, so the switch spans 30 to 70.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
        {
        default:
        case Gravity.TOP:
        	switchTop = getPaddingTop();
        	switchBottom = switchTop + measuredHeight;
            break;

        case Gravity.CENTER_VERTICAL:
            switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
            measuredHeight / 2;
            switchBottom = switchTop + measuredHeight;
            break;

        case Gravity.BOTTOM:
        	switchBottom = getHeight() - getPaddingBottom();
        	switchTop = switchBottom - measuredHeight;
            break;
        }
        
        // These fields are stored for onDraw and hitThumb; the locals above shadow them.
        this.switchLeft = switchLeft;
    	this.switchTop = switchTop;
    	this.switchBottom = switchBottom;
    	this.switchRight = switchRight;
    }
    
    protected void onDraw(Canvas c)
    {
        super.onDraw(c);
        
        int switchLeft = this.switchLeft;
    	int switchTop = this.switchTop;
    	int switchRight = this.switchRight;
    	int switchBottom = this.switchBottom;
    	
        // Draw the switch
        if (trackOnDrawable != null || trackOffDrawable != null)
            trackDrawable = this.getTargetCheckedState() ? trackOnDrawable : trackOffDrawable;
        // The selection above runs on every draw from the thumb's target state, so the on drawable
        // shows as soon as a drag passes halfway. These fallbacks fill in when that state's
        // drawable is unset; with neither set, the plain track stays.
        if(trackDrawable == null)
        	trackDrawable = trackOnDrawable;
        if(trackDrawable == null)
        	trackDrawable = trackOffDrawable;
        
        // Reapplies the drawable state so a newly selected track is drawn with the current state.
        this.refreshDrawableState();
        
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(c);
        
        {
            c.save();
            
            // Clips to the track's inner area (its bounds minus its left and right padding), so
            // the thumb never draws over the padded ends.
            trackDrawable.getPadding(tempRect);
            int switchInnerLeft = switchLeft + tempRect.left;
            c.clipRect(switchInnerLeft, switchTop, switchRight - tempRect.right,
            		switchBottom);

            thumbDrawable.getPadding(tempRect);
            // Rounds to the nearest pixel, so 24.6 becomes 25.
            final int thumbPos = (int) (thumbPosition + 0.5f);
            // The thumb's own padding is pushed outside the position, so its visible content
            // starts at the inner left plus thumbPos. Example: inner left 105, thumbPos 25, thumb
            // padding 3 on each side and thumbWidth 40 give bounds 127 to 173.
            final int thumbLeft = switchInnerLeft - tempRect.left + thumbPos;
            final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + tempRect.right;
            thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
            thumbDrawable.draw(c);

            c.restore();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        velocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
        {
            final float x = ev.getX();
            final float y = ev.getY();
            // A drag is armed only when the press lands on the thumb's enlarged hit area of an
            // enabled switch; other presses reach CompoundButton as a plain click.
            if (isEnabled() && hitThumb(x, y))
            {
                touchMode = 1;
                lastTouchX = x;
                lastTouchY = y;
            }
            break;
        }

        case MotionEvent.ACTION_MOVE:
            switch (touchMode)
            {
            case 0:
                break;

            case 1:
            {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = x - lastTouchX;
                // Movement past the slop on either axis starts a drag. From then on the parent is
                // asked not to intercept, so a scrolling container cannot take over the gesture.
                if (Math.abs(dx) > touchSlop || Math.abs(y - lastTouchY) > touchSlop)
                {
                    touchMode = 2;
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    lastTouchX = x;
                    lastTouchY = y;
                    // Returning true skips super.onTouchEvent, so the button does not react to
                    // this move.
                    return true;
                }
                break;
            }

            case 2:
            {
                final float x = ev.getX();
                final float dx = x - lastTouchX;
                // The position is clamped to [0, range]: with range 50 and position 45, a dx of 10
                // gives 50 and a dx of -60 gives 0. At a clamped end lastTouchX stays put, so the
                // thumb leaves the end only after the finger comes back past where it stuck.
                float newPos = Math.max(0, Math.min(thumbPosition + dx, getThumbScrollRange()));
                if (newPos != thumbPosition)
                {
                    thumbPosition = newPos;
                    lastTouchX = x;
                    invalidate();
                }
                return true;
            }
            default:
            	break;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A finished drag is settled by handleTouchRelease and not passed on. A press that
            // never became a drag resets its state and lets CompoundButton handle the up, which
            // can toggle through a click.
            if(touchMode == 2)
            {
                handleTouchRelease(ev);
                return true;
            }
            else
            {
                touchMode = 0;
                velocityTracker.clear();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * True when the thumb is at or past half of the int range; with a range of 51 the half is 25,
     * so position 25 counts as on.
     */
    private boolean getTargetCheckedState()
    {
        return thumbPosition >= getThumbScrollRange() / 2;
    }
    
    private void setThumbPosition(boolean checked)
    {
        thumbPosition = checked ? getThumbScrollRange() : 0;
    }

    /**
     * Example: a switchWidth of 100 minus a thumbWidth of 40 and track padding of 5 on each side
     * gives a range of 50. The range is 0 while no track is set.
     */
    private int getThumbScrollRange()
    {
        if (trackDrawable == null)
        {
            return 0;
        }
        
        trackDrawable.getPadding(tempRect);

        return switchWidth - thumbWidth - tempRect.left - tempRect.right;
    }
    
    /**
     * Marks the change as user-driven for the listener call inside setChecked, then clears the
     * flag.
     */
    private void setCheckedInternal(boolean checked)
    {
        fromUser = true;
        this.setChecked(checked);
    	fromUser = false;
    }

    /**
     * Sends a copy of the event as ACTION_CANCEL to CompoundButton, so it drops its pressed state
     * and does not treat the drag's up as a click that toggles again. Only the copy is recycled.
     */
    private void cancelSuperTouch(MotionEvent ev)
    {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
    
    /**
     * Only an ACTION_UP on an enabled switch commits a new state. A cancel, or a disabled switch,
     * re-sets the current state, which snaps the thumb back without calling the listener. Velocity
     * is in pixels per second. Above the minimum fling velocity the direction decides (rightward
     * means on); otherwise the thumb's half does. Example: xvel -900 with a minimum of 300 gives
     * off even past halfway.
     */
    private void handleTouchRelease(MotionEvent ev)
    {
        touchMode = 0;

        boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        cancelSuperTouch(ev);

        if (commitChange)
        {
            velocityTracker.computeCurrentVelocity(1000);
            float xvel = velocityTracker.getXVelocity();
            if (Math.abs(xvel) > minFlingVelocity)
            {
                commitChange = xvel > 0 ? true : false;
            }
            else
            {
                commitChange = getTargetCheckedState();
            }
            
            setCheckedInternal(commitChange);
        }
        else
        {
            setCheckedInternal(this.isChecked());
        }
    }
    
    private boolean hitThumb(float x, float y)
    {
        // Thumb padding is read into tempRect before computing the hit area
        thumbDrawable.getPadding(tempRect);
        // The hit box is the thumb area widened by touchSlop on every side, so a press just off
        // the thumb still starts a drag.
        final int thumbTop = switchTop - touchSlop;
        final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int thumbRight = thumbLeft + thumbWidth +
                tempRect.left + tempRect.right + touchSlop;
        final int thumbBottom = switchBottom + touchSlop;
        return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
    }

    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void setChecked(boolean checked)
    {
		// The track is swapped to match the requested state before the state itself changes; when
		// both on/off drawables are null, the plain track is kept.
		if (trackOnDrawable != null || trackOffDrawable != null)
			trackDrawable = checked ? trackOnDrawable : trackOffDrawable;
	    if(trackDrawable == null)
	    	trackDrawable = trackOnDrawable;
	    if(trackDrawable == null)
	    	trackDrawable = trackOffDrawable;
	    this.refreshDrawableState();
		
        // The listener runs only on a real change and before super.setChecked, so isChecked()
        // inside it still returns the old value.
        if(isChecked() != checked && listener != null)
        {
        	listener.onCheckedChanged(this, checked, fromUser);
        }
        super.setChecked(checked);

        // The thumb snaps to the end matching the new state and the view redraws.
        setThumbPosition(isChecked());
        invalidate();
    }
    @Override
    public void toggle()
    {
    	fromUser = true;
        super.toggle();
        fromUser = false;
    }
    
    /**
     * The listener is stored for setChecked. View.setOnClickListener also marks the view
     * clickable, so taps reach performClick and toggle().
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener)
    {
    	this.listener = listener;
    	
    	this.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				
			}
		});
    }
}
