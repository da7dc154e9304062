/*
 * Models a contact-list row as one object whose ItemType picks the layout section. Static
 * factories fill only the fields that type needs. Contact rows carry the Player and status rows a
 * message; loader and add rows carry nothing.
 */
package com.dorradex.rocks.helper;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Player;

/**
 * One row of a contact list. Contact rows keep the given Player instance.
 */
public class ListItem {

    /**
     * Each type shows its own section of R.layout.row_contact.
     */
    public enum ItemType {
        CONTACT(R.id.contact_wrapper),
        ADD(R.id.add_contact),
        STATUS(R.id.status),
        LOADER(R.id.contact_loading);

        /**
         * Id of the section within the contact row layout to show.
         */
        public final int resId;

        ItemType(int resId) {
            this.resId = resId;
        }
    }

    public ItemType type;
    public Player contact;
    public String status;
    /** Shows the contact's real name. */
    public boolean highlighted;

    private ListItem(ItemType type) {
        this.type = type;
    }

    public static ListItem contactItem(Player contact) {
        ListItem item = new ListItem(ItemType.CONTACT);
        item.contact = contact;
        return item;
    }

    public static ListItem highlightedContactItem(Player contact) {
        // Builds an ordinary contact row and only sets the flag, so both kinds share the CONTACT
        // type.
        ListItem item = contactItem(contact);
        item.highlighted = true;
        return item;
    }

    public static ListItem statusItem(String status) {
        ListItem item = new ListItem(ItemType.STATUS);
        item.status = status;
        return item;
    }

    public static ListItem loaderItem() {
        return new ListItem(ItemType.LOADER);
    }

    public static ListItem addItem() {
        return new ListItem(ItemType.ADD);
    }
}
