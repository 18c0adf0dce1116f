/*
 * Plain data holder for a venue's name, address parts and URL, all as strings.
 */
package com.velletra.twoxxmobile.JolieAgency.Models;

public class Venue {

    public String name, street, city, country, zip, url, state;
}
