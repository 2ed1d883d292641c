/*
 * Stores a float[] in a single byte[] column. Each float takes 4 bytes in little-endian IEEE 754
 * form, and the two methods are exact inverses. A null value on either side stays null.
 */
package co.velvitro.android.greendao;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FloatListConverter implements PropertyConverter<float[], byte[]> {

    /**
     * Both directions must use this same order, or the stored floats come back byte-swapped.
     */
    private static final ByteOrder STORE_ENDIAN = ByteOrder.LITTLE_ENDIAN;

    @Override
    public float[] convertToEntityProperty(byte[] databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // A length that is not a multiple of 4 cannot hold whole floats, so it fails fast instead
        // of dropping trailing bytes.
        if (databaseValue.length % 4 != 0) {
            throw new RuntimeException("Length must be dividable by 4, but is " + databaseValue.length);
        }
        float[] r = new float[databaseValue.length / 4];

        for (int i = 0; i < r.length; i++) {
            // Each float is read from its own 4-byte window; for example bytes 00 00 80 3F at
            // offset 0 give 1.0f.
            r[i] = ByteBuffer.wrap(databaseValue, i * 4 , 4).order(STORE_ENDIAN).getFloat();
        }

        return r;
    }

    @Override
    public byte[] convertToDatabaseValue(float[] entityProperty) {
        if (entityProperty == null) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(entityProperty.length * 4);
        byteBuffer.order(STORE_ENDIAN);
        for (int i = 0; i < entityProperty.length; i++) {
            // The absolute put writes at i*4 without moving the position, so the backing array
            // returned below holds exactly length*4 bytes.
            byteBuffer.putFloat(i * 4, entityProperty[i]);
        }

        return byteBuffer.array();
    }

}
