/*
 * Plain data holder for a gallery's id, name, image count and creation date.
 */
package com.velletra.twoxxmobile.JolieAgency.Models;

public class Gallery {

    public int id, imageCount;
    public String name, dateCreated;
}
