/*
 * Stand-in for the intro library com.rubengees.introduction, which no registry serves: one slide,
 * made of resource ids.
 */
package com.rubengees.introduction.entity;

import java.io.Serializable;

public class Slide implements Serializable {

    private int title;
    private int description;
    private int colorResource;
    private int image;

    public Slide withTitle(int title) {
        this.title = title;
        return this;
    }

    public Slide withDescription(int description) {
        this.description = description;
        return this;
    }

    public Slide withColorResource(int colorResource) {
        this.colorResource = colorResource;
        return this;
    }

    public Slide withImage(int image) {
        this.image = image;
        return this;
    }

    public int getTitle() {
        return title;
    }

    public int getDescription() {
        return description;
    }

    public int getColorResource() {
        return colorResource;
    }

    public int getImage() {
        return image;
    }
}
