package com.jaltatia.ignite.jeelib.fileManager;

import lombok.Data;

/**
 * ignite.s3.*: the bucket, its region, the credentials and the key prefix.
 */
@Data
public class S3Properties {
    private String bucketName;
    private String region;
    private String accessKey;
    private String secretAccessKey;
    private String prefix;
}
