package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int layoutManager = 2130969356;

        /** When set to true, RecyclerView may show a fast scroller.
         */
        public static int fastScrollEnabled = 2130969190;

        /** Drawable to draw on the Horizontal Thumb
         */
        public static int fastScrollHorizontalThumbDrawable = 2130969191;

        /** Drawable to draw on the Horizontal Track
         */
        public static int fastScrollHorizontalTrackDrawable = 2130969192;

        /** Drawable to draw on the Vertical Thumb
         */
        public static int fastScrollVerticalThumbDrawable = 2130969193;

        /** Drawable to draw on the Vertical Track
         */
        public static int fastScrollVerticalTrackDrawable = 2130969194;

        public static int reverseLayout = 2130969733;

        /** Controls the number of spans.
         */
        public static int spanCount = 2130969813;

        public static int stackFromEnd = 2130969828;

        /** Default {@link RecyclerView} style.
         */
        public static int recyclerViewStyle = 2130969726;

        private attr() {
        }
    }

    public static final class dimen {
        /** Thickness of the track shown for fast scroll
         */
        public static int fastscroll_default_thickness = 2131165423;

        /** Margin used by the fast scroller
         */
        public static int fastscroll_margin = 2131165424;

        /** Minimum range used by the fast scroller
         */
        public static int fastscroll_minimum_range = 2131165425;

        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165477;

        public static int item_touch_helper_swipe_escape_max_velocity = 2131165478;

        public static int item_touch_helper_swipe_escape_velocity = 2131165479;

        private dimen() {
        }
    }

    public static final class id {
        /**
         * Used by ItemTouchHelper to store the previous elevation of a view.
         */
        public static int item_touch_helper_previous_elevation = 2131362377;

        private id() {
        }
    }

    /**
     * Attributes that can be used with a RecyclerView.
     */
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@code orientation} of RecyclerView
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_android_orientation = 0;

        /**
         * <p>This symbol is the offset where the {@code clipToPadding} of RecyclerView
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_android_clipToPadding = 1;

        /**
         * <p>This symbol is the offset where the {@code descendantFocusability} of RecyclerView
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_android_descendantFocusability = 2;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_fastScrollEnabled = 3;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_layoutManager = 8;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_reverseLayout = 9;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_spanCount = 10;

        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static int RecyclerView_stackFromEnd = 11;

        /**
         * Attributes that can be used with a RecyclerView.
         */
        public static int[] RecyclerView = {
            16842948, 16842987, 16842993, 2130969190,
            2130969191, 2130969192, 2130969193, 2130969194,
            2130969356, 2130969733, 2130969813, 2130969828
        };

        private styleable() {
        }
    }
}
