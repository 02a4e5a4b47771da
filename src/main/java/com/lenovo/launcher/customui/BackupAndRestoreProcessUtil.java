/*
 * Holds the state of one backup or restore run and carries it through Parcels. The state is the
 * process type, cloud transfer progress (percent plus current and total values), a result code, a
 * time string and a pid. Fields start at values that reset() restores, and set() overwrites all of
 * them in one call. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package com.lenovo.launcher.customui;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupAndRestoreProcessUtil implements Parcelable {
    /**
     * -1 means no process. BackupAndRestoreDialogProcess reads 0 and 1 as local backup and
     * restore, and 2 and 3 as cloud backup and restore.
     */
    private int     mProcessType = -1;
    private long    mCloudId = -1;
    /**
     * Stored on its own and never derived from mCloudCurrent and mCloudTotal here; callers set it
     * separately.
     */
    private int     mCloudPercent = 0;
    private long    mCloudCurrent = 0;
    private long    mCloudTotal = 0;
    private int     mResultType = -1;
    /**
     * Kept as a String; the default "0" is also what reset() restores.
     */
    private String  mTime = "0";
    private int     mPid = -1;
    
    public BackupAndRestoreProcessUtil() {
    }

    /**
     * The read order must match writeToParcel exactly: long, int, long, long, int, int, String,
     * int. Any change on one side shifts every later field on the other.
     */
    public BackupAndRestoreProcessUtil(Parcel in) {
        mCloudId = in.readLong();
        mCloudPercent = in.readInt();
        mCloudCurrent = in.readLong();
        mCloudTotal = in.readLong();
        mResultType = in.readInt();
        mProcessType = in.readInt();
        mTime = in.readString();
        mPid = in.readInt();
    }

    /**
     * The parameter order differs from both the field order and the Parcel order: time comes
     * before resultType. Check argument positions when calling.
     */
    public void set(int processType,long cloudId,int cloudPercent, long cloudCurrent,long cloudTotal,String time, int resultType,int pid) {
        mProcessType = processType;
        mCloudId = cloudId;
        mCloudPercent = cloudPercent;
        mCloudCurrent = cloudCurrent;
        mCloudTotal = cloudTotal;
        mTime = time;
        mResultType = resultType;
        mPid = pid;
    }
    
    /**
     * Uses the same values as the field initializers, so a reset object matches a newly
     * constructed one field for field.
     */
    public void reset() {
        mProcessType = -1;
        mCloudId = -1;
        mCloudPercent = 0;
        mCloudCurrent = 0;
        mCloudTotal = 0;
        mResultType = -1;
        mTime = "0";
        mPid = -1;
    }
    
    public long getCloudId() {
        return mCloudId;
    }
    public void setCloudId(long cloudId) {
        mCloudId = cloudId;
    }
    public int getCloudPercent() {
        return mCloudPercent;
    }
    public void setCloudPercent(int cloudPercent) {
        mCloudPercent = cloudPercent;
    }
    public long getCloudCurrent() {
        return mCloudCurrent;
    }
    public void setCloudCurrent(long cloudCurrent) {
        mCloudCurrent = cloudCurrent;
    }
    public long getCloudTotal() {
        return mCloudTotal;
    }
    public void setCloudTotal(long cloudTotal) {
        mCloudTotal = cloudTotal;
    }
    public int getResultType() {
        return mResultType;
    }
    public void setResultType(int resultType) {
        mResultType = resultType;
    }
    public String getTime() {
        return mTime;
    }
    public void setTime(String time) {
        mTime = time;
    }
    public int getProcessType() {
        return mProcessType;
    }
    public void setProcessType(int processType) {
        mProcessType = processType;
    }
    public int getPid() {
        return mPid;
    }
    public void setPid(int pid) {
        mPid = pid;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract read back by the Parcel constructor.
        dest.writeLong(mCloudId);
        dest.writeInt(mCloudPercent);
        dest.writeLong(mCloudCurrent);
        dest.writeLong(mCloudTotal);
        dest.writeInt(mResultType);
        dest.writeInt(mProcessType);
        dest.writeString(mTime);
        dest.writeInt(mPid);
    }

    /**
     * The Parcelable framework looks up this public static field named CREATOR to rebuild
     * instances.
     */
    public static final Parcelable.Creator<BackupAndRestoreProcessUtil> CREATOR = new Parcelable.Creator<BackupAndRestoreProcessUtil>() {
        @Override
        public BackupAndRestoreProcessUtil createFromParcel(Parcel in) {
            return new BackupAndRestoreProcessUtil(in);
        }

        @Override
        public BackupAndRestoreProcessUtil[] newArray(int size) {
            return new BackupAndRestoreProcessUtil[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance each time.
     */
    public static Parcelable.Creator<BackupAndRestoreProcessUtil> getCreator() {
        return CREATOR;
    }
}
