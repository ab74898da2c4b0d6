// Stand-in for DecoView's DecoEvent: a timed change to one series (index >= 0) or to all series
// (index -1): show it, or move it to a new position over a duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    /**
     * Only two types here; the library also has hide, effect and colour-change events.
     */
    public enum EventType { EVENT_SHOW, EVENT_MOVE }

    private final EventType eventType;
    private final boolean show;
    private final float endPosition;
    private final int index;
    private final long delay;
    private final long duration;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        show = builder.show;
        endPosition = builder.endPosition;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
    }

    public EventType getEventType() {
        return eventType;
    }

    /** For EVENT_SHOW: whether the series is visible afterwards. */
    public boolean isShow() {
        return show;
    }

    /** For EVENT_MOVE: the position the series moves to. */
    public float getEndPosition() {
        return endPosition;
    }

    /** The series index, or -1 for every series. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {
        private final EventType eventType;
        private final boolean show;
        private final float endPosition;
        private int index = -1;
        private long delay = 0;
        private long duration = 1000;

        /** A visibility event (EVENT_SHOW). */
        public Builder(EventType eventType, boolean show) {
            this.eventType = eventType;
            this.show = show;
            this.endPosition = 0f;
        }

        /** A move of the series to endPosition. */
        public Builder(float endPosition) {
            this.eventType = EventType.EVENT_MOVE;
            this.show = false;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
