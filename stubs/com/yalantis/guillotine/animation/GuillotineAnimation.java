// Stand-in for Yalantis' Guillotine menu (com.yalantis:guillotine), which is not served.
// Opens and closes the menu view it is given by showing and hiding it, without the swinging
// animation: the closing view's click closes the menu, the opening view's click opens it, and a
// menu built closed-on-start is hidden at once.
package com.yalantis.guillotine.animation;

import android.view.View;

public class GuillotineAnimation {
    private final View guillotineView;

    private GuillotineAnimation(GuillotineBuilder builder) {
        guillotineView = builder.guillotineView;
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (builder.closedOnStart) close();
    }

    public void open() {
        guillotineView.setVisibility(View.VISIBLE);
    }

    public void close() {
        guillotineView.setVisibility(View.GONE);
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private boolean closedOnStart;

        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        /** There is no animation to delay. */
        public GuillotineBuilder setStartDelay(long startDelay) {
            return this;
        }

        /** There is no animation for the action bar to take part in. */
        public GuillotineBuilder setActionBarViewForAnimation(View actionBarView) {
            return this;
        }

        public GuillotineBuilder setClosedOnStart(boolean closedOnStart) {
            this.closedOnStart = closedOnStart;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
