// Stand-in for Firebase JobDispatcher's Job and Job.Builder (com.firebase.jobdispatcher).
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    private final Class<? extends JobService> service;
    private final String tag;
    private final boolean recurring;
    private final int lifetime;
    private final JobTrigger trigger;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        lifetime = b.lifetime;
        trigger = b.trigger;
    }

    public Class<? extends JobService> getService() { return service; }
    @Override public String getTag() { return tag; }
    public boolean isRecurring() { return recurring; }
    public int getLifetime() { return lifetime; }
    public JobTrigger getTrigger() { return trigger; }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        /**
         * Stays null when unset, where the library's builder defaults to Trigger.NOW.
         */
        private JobTrigger trigger;

        Builder() {}

        public Builder setService(Class<? extends JobService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setRecurring(boolean recurring) { this.recurring = recurring; return this; }
        public Builder setLifetime(int lifetime) { this.lifetime = lifetime; return this; }
        public Builder setTrigger(JobTrigger trigger) { this.trigger = trigger; return this; }

        /**
         * Skips the validation the library's build runs, so missing fields pass.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
