/*
 * Pairs a photo id with its data string and gives value equality over both.
 */
package se.belsanor.garberia.audit.model;

import java.util.Objects;

import lombok.Data;

@Data
public class Photo {
    public Integer photoId;
    /**
     * Compared as a whole string, so equals costs more as the data grows longer.
     */
    public String photoData;

    public boolean canEqual(Object o) {
        return o instanceof Photo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Photo)) return false;
        Photo other = (Photo) o;
        if (!other.canEqual(this)) return false;
        return Objects.equals(getPhotoId(), other.getPhotoId())
                && Objects.equals(getPhotoData(), other.getPhotoData());
    }

    // Null fields hash as 0
    @Override
    public int hashCode() {
        // With photoId 7 and null photoData the result is (1*59+7)*59+0 = 3894.
        int result = 1;
        result = result * 59 + Objects.hashCode(getPhotoId());
        result = result * 59 + Objects.hashCode(getPhotoData());
        return result;
    }

}
