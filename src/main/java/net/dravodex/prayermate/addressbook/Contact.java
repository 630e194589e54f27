package net.dravodex.prayermate.addressbook;

import java.util.List;

/**
 * One device contact, merged from its name, phone, email and postal rows by GetContactsUseCase.
 * The id is the address book's contact id. Name fields and lists are null until a row fills them.
 */
public class Contact {
    private final int id;
    private List<String> phones;
    private List<String> emails;
    private int addressCount;
    private String firstName;
    private String lastName;
    private String displayName;
    private String customRingtone;
    private long lastTimeContacted;
    private boolean pinned;
    private boolean starred;
    private long timesContacted;

    public Contact(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public int getAddressCount() {
        return addressCount;
    }

    public void setAddressCount(int addressCount) {
        this.addressCount = addressCount;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCustomRingtone() {
        return customRingtone;
    }

    public void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public long getLastTimeContacted() {
        return lastTimeContacted;
    }

    public void setLastTimeContacted(long lastTimeContacted) {
        this.lastTimeContacted = lastTimeContacted;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public long getTimesContacted() {
        return timesContacted;
    }

    public void setTimesContacted(long timesContacted) {
        this.timesContacted = timesContacted;
    }

    /**
     * The fast-scroll letter for this contact: the upper-cased first character of the display
     * name, or an empty string when there is no name.
     */
    public String getIndicator() {
        if (displayName == null || displayName.length() == 0) {
            return "";
        }
        return displayName.substring(0, 1).toUpperCase();
    }

    /**
     * How likely the user is to want this contact; higher comes first in search suggestions.
     * Starred counts 100, pinned 50, each time contacted 1 (up to 50), each phone number 10, each
     * email address 5 and each postal address 5. Example: a starred contact with one number,
     * contacted 3 times, scores 113.
     */
    public int score() {
        int score = 0;
        if (starred) {
            score += 100;
        }
        if (pinned) {
            score += 50;
        }
        score += (int) Math.min(timesContacted, 50);
        if (phones != null) {
            score += 10 * phones.size();
        }
        if (emails != null) {
            score += 5 * emails.size();
        }
        score += 5 * addressCount;
        return score;
    }

    @Override
    public String toString() {
        return "Contact{id=" + id
                + ", displayName=" + displayName
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", phones=" + phones
                + ", emails=" + emails
                + ", addressCount=" + addressCount
                + ", starred=" + starred
                + ", pinned=" + pinned
                + ", timesContacted=" + timesContacted
                + ", lastTimeContacted=" + lastTimeContacted
                + "}";
    }
}
