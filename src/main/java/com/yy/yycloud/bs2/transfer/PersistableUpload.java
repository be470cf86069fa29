/*
 * Holds the bucket, key, file path, upload id and part size of an upload and converts them to and
 * from a JSON string. serialize writes a version 1.0 object. deserialize reads the same keys back
 * into an instance and checks them.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.utility.Utility;

import org.json.JSONObject;

public class PersistableUpload implements PersistableTransfer {
    private String bucketName;
    private String key;
    private String file;
    private String uploadId;
    private long partSize;

    /**
     * Public so a caller can create an empty instance and fill it with deserialize.
     */
    public PersistableUpload() {}

    PersistableUpload(String bucketName, String key, String file, String uploadId, long partSize) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
        this.uploadId = uploadId;
        this.partSize = partSize;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public String getFile() {
        return file;
    }

    String getUploadId() {
        return uploadId;
    }

    long getPartSize() {
        return partSize;
    }

    /**
     * A null field goes through String.valueOf and is written as the string null, not a JSON null.
     */
    public String serialize() {
        // {"version":"1.0","bucket":"bucketName","key":"keyName","uploadId":"uploadId","file":"filename","partSize":1024}
        // values are JSON-quoted so quotes or backslashes in them keep the output parseable
        return String.format("{\"version\":\"1.0\",\"bucket\":%s,\"key\":%s,\"uploadId\":%s,\"file\":%s,\"partSize\":%d}",
                JSONObject.quote(String.valueOf(this.bucketName)), JSONObject.quote(String.valueOf(this.key)),
                JSONObject.quote(String.valueOf(this.uploadId)), JSONObject.quote(String.valueOf(this.file)),
                this.partSize);
    }

    public void deserialize(String serialized) {
        try {
            JSONObject json = new JSONObject(serialized);
            // Fields are assigned before the checks run, so when a later check fails the object
            // keeps the values already read.
            this.bucketName = (String) json.get("bucket");
            this.key = (String) json.get("key");
            this.uploadId = (String) json.get("uploadId");
            this.file = (String) json.get("file");
            // The value must come out of the JSON as an Integer, or the cast throws.
            this.partSize = (int) json.get("partSize");

            Utility.rejectNull(this.bucketName, "bucketname is not setted");
            Utility.rejectNull(this.key, "keyname is not setted");
            Utility.rejectNull(this.uploadId, "uploadId is not setted");
            Utility.rejectNull(this.file, "file is not setted");

            Utility.rejectEmptyValue(this.bucketName, "bucketname can't be empty string");
            Utility.rejectEmptyValue(this.key, "keyname can't be empty string");
            Utility.rejectEmptyValue(this.uploadId, "uploadId can't be empty string");
            Utility.rejectEmptyValue(this.file, "file can't be empty string");
            Utility.rejectEmptyValue(this.partSize, "partSize can't be empty string");
        } catch (Exception e) {
            // Missing keys, wrong types and failed checks all end here as one BS2ClientException
            // with the cause attached.
            throw new BS2ClientException("deserialize from string error", e);
        }
    }
}
