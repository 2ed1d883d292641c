/*
 * Parcelable line item holding size, colour, quantity, price, unit price, clothing id and name, an
 * optional tee design and an out-of-stock flag. Cart writes a list of these with writeTypedList
 * and reads them back through CREATOR, so the write order and the read order here must stay
 * matched.
 */
package co.velvitro.android.model;

import android.os.Parcel;

public class CartItem implements android.os.Parcelable {
    private String size;
    private int quantity;
    private String color;
    private float price;
    private int clothingId;
    private String clothing;
    private String id;
    private float unitPrice;
    private TeeDesign tee;
    private boolean noStock;

    public String getSize() {
        return size;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getColor() {
        return color;
    }

    public float getPrice() {
        return price;
    }

    public int getClothingId() {
        return clothingId;
    }

    public String getClothing() {
        return clothing;
    }

    public String getId() {
        return id;
    }

    public TeeDesign getTee() {
        return tee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.size);
        dest.writeInt(this.quantity);
        dest.writeString(this.color);
        dest.writeFloat(this.price);
        dest.writeInt(this.clothingId);
        dest.writeString(this.clothing);
        dest.writeString(this.id);
        // unitPrice has no getter, but it still has to be read back in this same slot, or tee and
        // noStock would be read from the wrong positions.
        dest.writeFloat(this.unitPrice);
        dest.writeParcelable(this.tee, flags);
        // The flag goes over as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte(noStock ? (byte) 1 : (byte) 0);
    }

    private CartItem(Parcel in) {
        this.size = in.readString();
        this.quantity = in.readInt();
        this.color = in.readString();
        this.price = in.readFloat();
        this.clothingId = in.readInt();
        this.clothing = in.readString();
        this.id = in.readString();
        this.unitPrice = in.readFloat();
        // The TeeDesign class loader lets readParcelable find that type's CREATOR; a tee written
        // as null comes back as null.
        this.tee = in.readParcelable(TeeDesign.class.getClassLoader());
        this.noStock = in.readByte() != 0;
    }

    public CartItem() {
    }

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        public CartItem createFromParcel(Parcel source) {
            return new CartItem(source);
        }

        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    public boolean isNoStock() {
        return noStock;
    }
}
