/*
 * Wraps a list of SectionTopic, which stays null until it is assigned.
 */
package com.callavia.android.models;

import java.util.List;

public class TopicsElement {

    public List<SectionTopic> topics;
}
