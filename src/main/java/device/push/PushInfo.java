/*
 * Holds the data of one push message, namely the registration id, tags, message text, sound and
 * alias, as public fields with accessors. Only the sound accessors are synchronized.
 */
package device.push;

public class PushInfo {
    public String regId;
    public String[] tags;
    public String message;
    public String sound;
    public String alias;


    public String getAlias() {
        return regId;
    }

    public void setRegId(String regId) {
        this.alias = regId;
    }

    public String getRegId() {
        return alias;
    }

    public String[] getTags() {
        return tags;
    }

    public String getMessage() {
        return message;
    }

    public void setAlias(String alias) {
        this.regId = alias;
    }

    /**
     * These lock on the instance, but code that reads the public field directly bypasses that
     * lock.
     */
    public synchronized String getSound() {
        return sound;
    }

    public synchronized void setSound(String sound) {
        this.sound = sound;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
