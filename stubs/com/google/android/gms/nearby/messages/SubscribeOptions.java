// Stand-in for Nearby Messages' SubscribeOptions (not served): filter and strategy of a subscription.
package com.google.android.gms.nearby.messages;

public class SubscribeOptions {
    private final MessageFilter filter;
    private final Strategy strategy;

    private SubscribeOptions(MessageFilter filter, Strategy strategy) {
        this.filter = filter;
        this.strategy = strategy;
    }

    public static class Builder {
        /**
         * Null unless set here; Nearby's builder defaults to MessageFilter.INCLUDE_ALL_MY_TYPES.
         */
        private MessageFilter filter;
        private Strategy strategy = Strategy.DEFAULT;

        public Builder setFilter(MessageFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(filter, strategy);
        }
    }
}
