package com.velvera.videoapp.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Show model filled by Gson. It is Serializable, so the brand field is written too and needs a
 * serializable value when set.
 */
public class Show extends Entity implements Serializable, Cloneable {

    private String id;
    private String title;
    private String description;
    private String name;
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("cover_photo_url") private String coverPhotoUrl;
    /**
     * The JSON key double_width_cover_url maps to the wide cover.
     */
    @SerializedName("double_width_cover_url") private String wideCoverPhotoUrl;
    @SerializedName("avatar_image_url") private String avatarImageUrl;
    private int size;
    /**
     * The JSON key is is_promoted; without SerializedName Gson would look for isPromoted.
     */
    @SerializedName("is_promoted") private boolean isPromoted;
    @SerializedName("promotion_type") private String promotedType;
    private Brand brand;

    /**
     * Returns the unique identifier of this show.
     *
     * @return the unique identifier of this show.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Sets the unique identifier of this show.
     *
     * @param id the new show identifier.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets description.
     *
     * @param description the description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets created at.
     *
     * @return the created at
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets created at.
     *
     * @param createdAt the created at
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets updated at.
     *
     * @return the updated at
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets updated at.
     *
     * @param updatedAt the updated at
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Gets cover photo url.
     *
     * @return the cover photo url
     */
    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    /**
     * Sets cover photo url.
     *
     * @param coverPhotoUrl the cover photo url
     */
    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    /**
     * Gets double-wide cover photo url.
     *
     * @return the double-wide cover photo url
     */
    public String getWideCoverPhotoUrl() {
        return wideCoverPhotoUrl;
    }

    /**
     * Sets double-wide cover photo url.
     *
     * @param wideCoverPhotoUrl the double-wide cover photo url
     */
    public void setWideCoverPhotoUrl(String wideCoverPhotoUrl) {
        this.wideCoverPhotoUrl = wideCoverPhotoUrl;
    }

    /**
     * Gets size.
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets size.
     *
     * @param size the size
     */
    public void setSize(int size) {
        this.size = size;
    }

    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }

    /**
     * Sets is promoted.
     *
     * @param promoted the promoted flag
     */
    public void setPromoted(boolean promoted) {
        this.isPromoted = promoted;
    }

    /**
     * Is promoted flag.
     *
     * @return the promoted flag
     */
    public boolean isPromoted() {
        return isPromoted;
    }

    /**
     * Sets promoted type.
     *
     * @param promotedType the promoted type
     */
    public void setPromotedType(String promotedType) {
        this.promotedType = promotedType;
    }

    /**
     * Gets promoted type.
     *
     * @return the promoted type
     */
    public String getPromotedType() {
        return promotedType;
    }

    /**
     * Sets brand.
     *
     * @param brand the brand
     */
    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    /**
     * Gets brand.
     *
     * @return the brand
     */
    public Brand getBrand() {
        return brand;
    }

    @Override
    public String toString() {
        return "Show{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", coverPhotoUrl='" + coverPhotoUrl + '\'' +
                ", wideCoverPhotoUrl='" + wideCoverPhotoUrl + '\'' +
                ", avatarImageUrl='" + avatarImageUrl + '\'' +
                ", size=" + size +
                ", isPromoted=" + isPromoted +
                ", promotedType='" + promotedType + '\'' +
                ", brand=" + brand +
                '}';
    }

    /**
     * Compares every field, so two copies of the same show id are unequal if any other field
     * differs. A null field matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so a subclass instance never equals a plain Show.
        if (o == null || getClass() != o.getClass()) return false;

        Show show = (Show) o;

        if (size != show.size) return false;
        if (isPromoted != show.isPromoted) return false;
        if (id != null ? !id.equals(show.id) : show.id != null) return false;
        if (title != null ? !title.equals(show.title) : show.title != null) return false;
        if (description != null ? !description.equals(show.description) : show.description != null)
            return false;
        if (name != null ? !name.equals(show.name) : show.name != null) return false;
        if (createdAt != null ? !createdAt.equals(show.createdAt) : show.createdAt != null)
            return false;
        if (updatedAt != null ? !updatedAt.equals(show.updatedAt) : show.updatedAt != null)
            return false;
        if (coverPhotoUrl != null ? !coverPhotoUrl.equals(show.coverPhotoUrl) : show.coverPhotoUrl != null)
            return false;
        if (wideCoverPhotoUrl != null ? !wideCoverPhotoUrl.equals(show.wideCoverPhotoUrl) : show.wideCoverPhotoUrl != null)
            return false;
        if (avatarImageUrl != null ? !avatarImageUrl.equals(show.avatarImageUrl) : show.avatarImageUrl != null)
            return false;
        if (promotedType != null ? !promotedType.equals(show.promotedType) : show.promotedType != null)
            return false;
        // Brand is compared with its own equals().
        return !(brand != null ? !brand.equals(show.brand) : show.brand != null);

    }

    /**
     * Uses the same fields as equals() so that equal shows hash equally; update both together when
     * adding fields.
     */
    @Override
    public int hashCode() {
        // Null fields add 0. For example, a show whose only non-null field is size 3 hashes to
        // 31^3 * 3 = 89373 after the last four steps.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (coverPhotoUrl != null ? coverPhotoUrl.hashCode() : 0);
        result = 31 * result + (wideCoverPhotoUrl != null ? wideCoverPhotoUrl.hashCode() : 0);
        result = 31 * result + (avatarImageUrl != null ? avatarImageUrl.hashCode() : 0);
        result = 31 * result + size;
        // isPromoted adds 1 or 0.
        result = 31 * result + (isPromoted ? 1 : 0);
        result = 31 * result + (promotedType != null ? promotedType.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        return result;
    }

    /**
     * Shallow copy: the Date objects and brand are shared, so changing a Date from a getter
     * changes the original too.
     */
    @Override
    public Show clone() {
        Show show = null;
        try {
            // Cannot throw because Show implements Cloneable.
            show = (Show) super.clone();
        } catch (CloneNotSupportedException ignored) {
            // Does not happen
        }
        return show;
    }
}
