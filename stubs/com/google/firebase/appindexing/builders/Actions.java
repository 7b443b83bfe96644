// Stand-in for Firebase App Indexing's builders.Actions (not served by any registry here): makes a
// "view" action on a named page.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new View(name, url);
    }

    private static final class View implements Action {
        private final String name;
        private final String url;

        View(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof View && ((View) other).name.equals(name) && ((View) other).url.equals(url);
        }

        @Override
        public int hashCode() {
            return name.hashCode() * 31 + url.hashCode();
        }

        @Override
        public String toString() {
            return "ViewAction{" + name + ", " + url + "}";
        }
    }
}
