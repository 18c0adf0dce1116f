/*
 * Plain data holder for one event, with its date and time kept as strings.
 */
package com.velletra.twoxxmobile.JolieAgency.Models;

public class Event {

    public int id;
    public String description, category, title, time, date, city, venue;
}
