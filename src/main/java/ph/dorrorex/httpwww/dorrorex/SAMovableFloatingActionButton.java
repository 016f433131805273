package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button the user can drag inside its parent view. A touch that ends within the
 * tolerance of where it started counts as a click instead of a move.
 */
public class SAMovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener
{

	private float dX;
	private float dY;
	private float downRawX;
	private float downRawY;

	private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.

//
// constructor
//

	public SAMovableFloatingActionButton( Context context )
	{
		super( context );
		init( );
	}

	public SAMovableFloatingActionButton( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( );
	}

	public SAMovableFloatingActionButton( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		init( );
	}

	private void init( )
	{
		setOnTouchListener( this );
	}

	@Override
	public boolean onTouch( View view, MotionEvent event )
	{
		switch ( event.getAction( ) )
		{
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX( );
                downRawY = event.getRawY( );
                // dX/dY hold the offset from the finger to the view's top-left corner, so the
                // point that was grabbed stays under the finger. For example, a view at x=100
                // touched at raw x=130 gives dX=-30, and a later raw x=200 places the view at 170.
                dX = view.getX( ) - downRawX;
                dY = view.getY( ) - downRawY;

                return true; // Consumed

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth( );
                int viewHeight = view.getHeight( );

                View viewParent = (View)view.getParent( );
                int parentWidth = viewParent.getWidth( );
                int parentHeight = viewParent.getHeight( );

                float newX = event.getRawX( ) + dX;
                newX =  Math.max( 0, newX ); // Don't allow the FAB past the left hand side of the parent
                newX =  Math.min( parentWidth - viewWidth, newX ); // Don't allow the FAB past the right hand side of the parent
                float newY = event.getRawY( ) + dY;
                newY = Math.max( 0, newY ); // Don't allow the FAB past the top of the parent
                newY = Math.min( parentHeight - viewHeight, newY ); // Don't allow the FAB past the bottom of the parent

                // A zero duration applies each new position at once, so the button follows the
                // finger without lag.
                view.animate( )
                        .x( newX )
                        .y( newY )
                        .setDuration( 0 )
                        .start( );

                return true; // Consumed

            case MotionEvent.ACTION_UP:

                float upRawX = event.getRawX( );
                float upRawY = event.getRawY( );

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Only the down and up points are compared, in pixels on each axis. A drag that
                // comes back near where it started is still treated as a click.
                if ( Math.abs( upDX ) < CLICK_DRAG_TOLERANCE && Math.abs( upDY ) < CLICK_DRAG_TOLERANCE ) // A click
                {
                    return performClick( );
                }
                else // A drag
                {
                    return true; // Consumed
                }

            default:
                return super.onTouchEvent( event );
		}
	}
}
