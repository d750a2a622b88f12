/*
 * A tree node for pay systems that Android can pass between components through a Parcel. Each node
 * holds its own fields plus a list of child nodes, and those children are written and rebuilt
 * recursively.
 */
package ru.evdenix.skidkaru.model.refactoring;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaySystems implements Parcelable {
    public int parent_id;
    public String target_id;

    public String label;

    public String title;
    public String name;
    public List<PaySystems> nodes;

    public PaySystems(int parent_id, String target_id, String label, String title, String name, List<PaySystems> nodes) {
        this.parent_id = parent_id;
        this.target_id = target_id;
        this.label = label;
        this.title = title;
        this.name = name;
        this.nodes = nodes;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order alone
     * corrupts every field after the change.
     */
    public PaySystems(Parcel in) {
        this.parent_id = in.readInt();
        this.target_id = in.readString();
        this.label = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.nodes = new ArrayList<>();
        in.readList(this.nodes, PaySystems.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.parent_id);
        dest.writeString(this.target_id);
        dest.writeString(this.label);
        dest.writeString(this.title);
        dest.writeString(this.name);
        // writeList writes each child by value, so a Parcelable child recurses through its own
        // writeToParcel and the whole subtree is flattened.
        dest.writeList(this.nodes);
    }

    /**
     * Parcel looks up this static field to rebuild nodes, including the children read back by
     * readList.
     */
    public static final Parcelable.Creator<PaySystems> CREATOR = new Parcelable.Creator<PaySystems>() {
        public PaySystems createFromParcel(Parcel in) {
            return new PaySystems(in);
        }

        public PaySystems[] newArray(int size) {
            return new PaySystems[size];
        }
    };
}
