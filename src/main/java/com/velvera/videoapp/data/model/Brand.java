/*
 * Gson-mapped sponsor whose image URL comes from the JSON key image_url, compared by value over
 * both fields.
 */
package com.velvera.videoapp.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The sponsor of a promoted show or video.
 */
public class Brand implements Serializable {
    public String name;
    @SerializedName("image_url") public String imageUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Brand brand = (Brand) o;

        // Two null names match each other; a null and a non-null name do not.
        if (name != null ? !name.equals(brand.name) : brand.name != null) return false;
        return !(imageUrl != null ? !imageUrl.equals(brand.imageUrl) : brand.imageUrl != null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // name hash * 31 + url hash, with 0 for each null field, so two brands with both fields
        // null are equal and hash alike.
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Brand{name='" + name + "', imageUrl='" + imageUrl + "'}";
    }
}
