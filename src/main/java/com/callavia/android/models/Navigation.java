/*
 * Holds the app's navigation and onboarding settings as plain nested data classes with public
 * fields, one per screen or area. getTabsList is the only logic. It collects the five fixed tab
 * slots into one ordered list, skipping empty ones. When Prefs reports the e-edition as enabled,
 * it then moves the first tab whose type is "eedition" to the front.
 */
package com.callavia.android.models;

import com.callavia.android.db.Prefs;

import java.util.ArrayList;
import java.util.List;

public class Navigation {

    public NotificationPage notification;
    public Subscription subscription;
    public ReaderExperience reader_experience;
    public SelectTopics select_topics;
    public EnableWeather enable_weather;
    public Tabs tabs;

    public LoginSubscribe login_subscribe;
    public General general;

    /**
     * Builds a new list on each call, in slot order tab1 to tab5, with null slots left out; a null
     * tabs gives an empty list. For example, with only tab1, tab3 and tab5 set, tab3 of type
     * "eedition", and the e-edition on, the result is [tab3, tab1, tab5].
     */
    public List<TabSettings> getTabsList() {
        List<TabSettings> tabs_list = new ArrayList<>();

        if (tabs == null) {
            return tabs_list;
        }

        if (tabs.tab1 != null) {
            tabs_list.add(tabs.tab1);
        }
        if (tabs.tab2 != null) {
            tabs_list.add(tabs.tab2);
        }
        if (tabs.tab3 != null) {
            tabs_list.add(tabs.tab3);
        }
        if (tabs.tab4 != null) {
            tabs_list.add(tabs.tab4);
        }
        if (tabs.tab5 != null) {
            tabs_list.add(tabs.tab5);
        }

        // Move the e-edition tab to the front when the e-edition is enabled
        if (Prefs.isEEdition()) {
            // Loops over a copy so that removing from and inserting into tabs_list during the loop
            // does not throw ConcurrentModificationException. The break means that only the first
            // matching tab moves, even if several have that type.
            for (TabSettings tab : new ArrayList<>(tabs_list)) {
                if (tab.type.equals("eedition")) {
                    tabs_list.remove(tab);
                    tabs_list.add(0,tab);
                    break;
                }
            }
        }

        return tabs_list;
    }

    /**
     * Five separate fields rather than an array, so each extra tab needs a new field and a new
     * check in getTabsList.
     */
    public static class Tabs {
        public TabSettings tab1;
        public TabSettings tab2;
        public TabSettings tab3;
        public TabSettings tab4;
        public TabSettings tab5;
    }

    public static class TabSettings {
        public String type;
        public String title;
        public String click_url;
    }

    public static class Subscription {
        public String subscribe_title;
        public String subscribe_subtitle;
        public String cover_image;
    }

    public static class ReaderExperience {
        public int reader_appearance;
        public String landing_1_title;
        public String landing_1_description;
        public String landing_2_title;
        public String landing_2_description;
    }

    public static class SelectTopics {
        public int topics_appearance;
        public String header_title;
        public String header_description;
        public String cover_image;
        public String ctr_title;
        public String ctr_subtitle;
    }

    public static class EnableWeather {
        public int weather_appearance;
        public String header_title;
        public String header_description;
        public String cover_image;
        public String ctr_title;
        public String ctr_subtitle;
    }

    public static class NotificationPage {
        public int notification_appearance;
        public String header_title;
        public String header_description;
        public String cover_image;
        public String ctr_title;
        public String ctr_subtitle;
    }

    public static class LoginSubscribe {
        public int login_appearance;
        public String login_description;
        public String subscribe_description;
    }

    public class General {
        public int on_boarding;

    }
}
