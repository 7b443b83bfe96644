// Stand-in for Firebase's FirebaseOptions (not served by any registry here): the few settings a
// named app for another of the game's servers is made with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String projectId;

    private FirebaseOptions(Builder builder) {
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        databaseUrl = builder.databaseUrl;
        projectId = builder.projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String projectId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        /**
         * This build checks nothing, so an unset application id is accepted, while Firebase's
         * build throws when no application id is set.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
