/*
 * Builds the styled views and input listeners that screens use to assemble tables: text views and
 * labels with black text, buttons, horizontal layouts, header and body rows, and layout params,
 * all made from the one injected context. Row interaction works through view ids. Every click,
 * long-click and swipe listener here turns the touched view's id into a zero-based row number by
 * subtracting one, then hands it to a CurrentRowListener. Callers must therefore give each row
 * view the id of its position plus one. SwipeTouchFactory wraps a gesture detector that reports
 * horizontal flings for the row that was touched.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import hr.taltalix.post.androidclient.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DefaultTablesFactory implements TablesFactory{
	/**
	 * Shared by every text view, label and button built here, so changing it recolours all of them
	 * at once.
	 */
	private static final Integer TEXT_COLOR = Color.BLACK;
	
	/**
	 * Generic one-argument callback; createCurrentRowListener adapts an Integer version of it into
	 * a CurrentRowListener.
	 */
	public interface ParametriExecutor<A> {
		public void execute(A a);
	}
	
	/**
	 * Receives the zero-based row number, already derived from the view id minus one, never the
	 * raw id.
	 */
	public interface CurrentRowListener {
		public void execute(Integer tableRowNumber);
	}	

	private final Context context; 

	@Inject
	public DefaultTablesFactory(Context context) {
		super();
		// Fails fast with a NullPointerException carrying this message, so no widget is ever built
		// against a null context.
		this.context = Preconditions.checkNotNull(context,"Context is NULL.");
	}
	
	@Override
	public TextView createTextView(String text) {
		TextView textView = new TextView(context);
		// The long constant widens to float and is read in scaled pixels (sp), so the text follows
		// the user's font-size setting.
		textView.setTextSize(FontConstants.LABEL_SIZE);
		textView.setText(text);
		textView.setTextColor(TEXT_COLOR);
		textView.setPadding(5, 10, 5, 10);
		return textView;
	}
	
	@Override
	public TextView createPriceTextView(String text) {
		TextView textView = new TextView(context);
		textView.setTextSize(FontConstants.LABEL_SIZE);
		textView.setText(text);
		textView.setTextColor(TEXT_COLOR);
		textView.setPadding(2, 15, 10, 15);
		textView.setGravity(Gravity.RIGHT);
		return textView;
	}
	
	@Override
	public TextView createDefaultLabel() {
		TextView label = new TextView(context);
		label.setTextSize(FontConstants.TEXT_SIZE);
		label.setPadding(2, 15, 5, 10);
		label.setTextColor(TEXT_COLOR);
		return label;
	}
	
	@Override
	public TextView createPriceLabel() {
		TextView label = new TextView(context);
		label.setTextSize(FontConstants.TEXT_SIZE);
		label.setPadding(2, 15, 10, 15);
		label.setTextColor(TEXT_COLOR);
		label.setGravity(Gravity.RIGHT);
		return label;
	}

	@Override
	public Button createButton() {
		Button button = new Button(context);
		// Width is in pixels, and the button's own text and padding can still make it wider.
		button.setWidth(20);
		button.setTextSize(FontConstants.TEXT_SIZE);
		button.setTextColor(TEXT_COLOR);
		return button;
	}
	
	@Override
	public Button createButtonFromDimensions() {
		float fontSize = context.getResources().getDimension(R.dimen.font_size);
		Button button = new Button(context);
		// getDimension already converts the dimension to pixels.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		button.setTextColor(TEXT_COLOR);
        // Uses the font_size dimension resource rather than FontConstants, so its size can differ
        // per screen configuration.
        button.setHighlightColor(Color.WHITE);
		return button;
	}

	@Override
	public LinearLayout createHorizontalLayout() {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Fills the parent's width but is only as tall as its children.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setVisibility(View.VISIBLE);
		
		return linearLayout;
	}
	
	@Override
	public TableRow createTableHeader() {
		// Grey background marks the header; createRowListener restores this colour after each
		// selection.
		TableRow tableHeader = new TableRow(context);
		tableHeader.setBackgroundColor(Color.GRAY);
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		tableHeader.setLayoutParams(layoutParams);
		return tableHeader;
	}

	@Override
	public TableRow createTableRow() {
		return new TableRow(context);
	}

	@Override
	public TableLayout.LayoutParams createLayoutParams() {
		return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View.OnClickListener createPureRowListener(final CurrentRowListener currentRowListener) {
	    return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a row view with id 3 reports row 2.
                int tableRowNumber = view.getId() - 1;

                currentRowListener.execute(tableRowNumber);
            }
        };
	}
	
	@Override
	public View.OnLongClickListener createPureLongClickListener(final CurrentRowListener currentRowListener) {
		// Returning true consumes the long press, so a plain click is not also delivered for the
		// same touch.
		return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int tableRowNumber = view.getId() - 1;
                currentRowListener.execute(tableRowNumber);
            	return true;
            }
        };
	}
	
	@Override
	public View.OnClickListener createRowListener(final TableLayout tableLayout, final TableRow tableHeader, final CurrentRowListener currentRowListener) {
	    return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tapping the view with id 3 gives row 2, which is child 3 of the table.
                int tableRowNumber = view.getId() - 1;
                for (int rowIndex = 0; rowIndex < tableLayout.getChildCount(); rowIndex++) {
                	View child = tableLayout.getChildAt(rowIndex);
                    if (child != null) {
                        child.setBackgroundColor(Color.WHITE);
                    }
                }
               
                tableHeader.setBackgroundColor(Color.GRAY);
                // row 0 is the header, so the selected row is offset by one
                View selectedRow = tableLayout.getChildAt(tableRowNumber + 1);
                // A missing child is skipped, but the listener still receives the row number.
                if (selectedRow != null) {
                    selectedRow.setBackgroundColor(Color.LTGRAY);
                }
               
                currentRowListener.execute(tableRowNumber);
            }
        };
	}
	
	@Override
	public CurrentRowListener createCurrentRowListener(final ParametriExecutor<Integer> ex){
		return new CurrentRowListener(){
			@Override
			public void execute(Integer tableRowNumber) {
				ex.execute(tableRowNumber);
			}
		};
	}
	
	@Override
	public SwipeTouchFactory createSwipeTouchListener(){
		return new SwipeTouchFactory();
	}
	
	/**
	 * Records which row was touched, then lets the gesture detector decide whether the motion was
	 * a horizontal fling. The two hooks at the end do nothing unless SwipeTouchFactory overrides
	 * them.
	 */
	class OnSwipeTouchListener implements View.OnTouchListener {

		private final GestureDetector gestureDetector;
		/**
		 * Written on every touch and read in onFling, which runs inside the same
		 * gestureDetector.onTouchEvent call, so a fling reports the row the gesture happened on.
		 */
		private int tableRowNumber;

		@Inject
		public OnSwipeTouchListener(Context context) {
			gestureDetector = new GestureDetector(context, new GestureListener());
		}

		@Override
		public synchronized boolean onTouch(View v, MotionEvent event) {
			tableRowNumber = v.getId() - 1;
			// The result becomes the touch listener's return value, which tells the view whether
			// this event was consumed.
			return gestureDetector.onTouchEvent(event);
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

			private static final int SWIPE_DISTANCE_THRESHOLD = 10;
			private static final int SWIPE_VELOCITY_THRESHOLD = 10;

			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes onTouch return true for it, so the view keeps
				// sending the rest of the gesture and the fling can be detected.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e2.getY() - e1.getY();
				// A fling counts as a swipe only when it moves more horizontally than vertically,
				// travels over 10 pixels and is faster than 10 pixels per second horizontally.
				// Example: from (100, 50) to (160, 70) at 500 px/s gives dx 60 and dy 20, so it is
				// a right swipe.
				if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (distanceX > 0)
						onSwipeRight(tableRowNumber);
					else
						onSwipeLeft(tableRowNumber);
					result = true;
				}

				return result;
			}
		}

		public void onSwipeRight(int tableRowNumber) {
		}

		public void onSwipeLeft(int tableRowNumber) {
		}
	}
	
	/**
	 * The private constructor means instances come only from createSwipeTouchListener. Being an
	 * inner class, each factory uses the outer instance's context.
	 */
	public class SwipeTouchFactory {
		
		private SwipeTouchFactory(){
			
		}
		
		public View.OnTouchListener createLeftSwipeListener(final CurrentRowListener currentRowListener){
			// Only the left hook is overridden, so right swipes are still recognised and consumed
			// but do nothing.
			return new OnSwipeTouchListener(context){
				@Override
				public void onSwipeLeft(int tableRowNumber) {
					currentRowListener.execute(tableRowNumber);
				}
			};
		}
		
		public View.OnTouchListener createRightSwipeListener(final CurrentRowListener currentRowListener){
			// Only the right hook is overridden, so left swipes are still recognised and consumed
			// but do nothing.
			return new OnSwipeTouchListener(context) {
				@Override
				public void onSwipeRight(int tableRowNumber) {
					currentRowListener.execute(tableRowNumber);
				}
			};
		}
		
		/**
		 * Each direction reports to its own listener with the same row number.
		 */
		public View.OnTouchListener createLeftRightSwipeListener(final CurrentRowListener swipeLeftRowListener, final CurrentRowListener swipeRightRowListener){
			return new OnSwipeTouchListener(context) {
				@Override
				public void onSwipeLeft(int tableRowNumber) {
					swipeLeftRowListener.execute(tableRowNumber);
				}
				
				@Override
				public void onSwipeRight(int tableRowNumber) {
					swipeRightRowListener.execute(tableRowNumber);
				}
			};

		}

	}

}
