// Stand-in for Firebase Dynamic Links' DynamicLink (not served by any registry here): the builder of
// a link (deep link, domain, social tags, Android package, campaign), which makes the long link in
// the usual query form and a short link under the same domain.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds everything locally: parameters collect in insertion order in a map, and
 * buildShortDynamicLink never contacts the Dynamic Links service that the real library calls.
 */
public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private final FirebaseDynamicLinks links;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private String domainUriPrefix;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            parameters.putAll(googleAnalyticsParameters.parameters);
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
                if (domainUriPrefix == null || !parameters.containsKey("link")) {
                    throw new IllegalArgumentException("A link and a domain URI prefix are required.");
                }
                Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().path("/");
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    longLink.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
                // The short path is the first 17 hex digits of a random UUID, and the
                // short-to-long pair goes only to links.remember, so the link is known just to
                // this FirebaseDynamicLinks and not to any web service.
                Uri shortLink = Uri.parse(domainUriPrefix).buildUpon()
                        .path("/" + UUID.randomUUID().toString().replace("-", "").substring(0, 17)).build();
                links.remember(shortLink, longLink.build());
                return () -> shortLink;
            });
        }
    }

    public static final class SocialMetaTagParameters {
        private final Map<String, String> parameters;

        private SocialMetaTagParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder setTitle(String title) {
                parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("sd", description);
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }

    public static final class AndroidParameters {
        private final Map<String, String> parameters;

        private AndroidParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String packageName) {
                parameters.put("apn", packageName);
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        private final Map<String, String> parameters;

        private GoogleAnalyticsParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder setSource(String source) {
                parameters.put("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                parameters.put("utm_medium", medium);
                return this;
            }

            public Builder setContent(String content) {
                parameters.put("utm_content", content);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(parameters);
            }
        }
    }
}
