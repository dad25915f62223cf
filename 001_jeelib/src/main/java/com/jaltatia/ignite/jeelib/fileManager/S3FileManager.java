/*
 * Stores files as objects in one configured S3 bucket, mapping every path to a key through
 * catPath, which adds the optional configured prefix. init must build the client from the injected
 * properties before any other method runs. A path ending in "/" is treated as a directory by
 * delete and copy, which walk every listing page under that prefix. Most failures are rethrown as
 * IOException, while exists and length swallow S3 errors and return false or 0.
 */
package com.jaltatia.ignite.jeelib.fileManager;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class S3FileManager implements FileManager {

    /**
     * Stays null until init runs, so every method depends on it.
     */
    private AmazonS3 s3;

    @Autowired
    private S3Properties s3Properties;

    /**
     * Runs once after s3Properties is injected, building a client for the configured region using
     * static access-key credentials.
     */
    @PostConstruct
    public void init() {
        BasicAWSCredentials credentials = new BasicAWSCredentials(s3Properties.getAccessKey(), s3Properties.getSecretAccessKey());
        this.s3 = AmazonS3Client.builder()
                .withRegion(s3Properties.getRegion())
                .withCredentials(new AWSStaticCredentialsProvider(credentials))
                .build();
    }

    @Override
    public void save(InputStream is, long length, String path, Map<String, String> metaData) throws IOException {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Length -1 from the two-argument save means unknown: no content length is sent and the
        // client reads the stream to the end.
        if (length >= 0) {
            objectMetadata.setContentLength(length);
        }
        // The caller's map becomes S3 user metadata and comes back from get through
        // getUserMetadata.
        objectMetadata.setUserMetadata(metaData);
        try {
            // Any exception, including client-side ones, is wrapped as an IOException so callers
            // see the same exception type as the other FileManager.
            s3.putObject(s3Properties.getBucketName(), catPath(path), is, objectMetadata);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public IgniteFile get(String path) throws IOException {
        IgniteFile file = new IgniteFile();
        S3Object o;
        try {
            o = s3.getObject(s3Properties.getBucketName(), catPath(path));
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The returned file holds the open object stream, so the caller has to read and close it
        // to release the connection.
        S3ObjectInputStream s3is = o.getObjectContent();
        // The path is kept exactly as given, without the catPath prefix.
        file.setPath(path);
        file.setInputStream(s3is);
        file.setMetaData(o.getObjectMetadata().getUserMetadata());
        file.setLength(o.getObjectMetadata().getContentLength());
        return file;
    }

    @Override
    public void delete(String path) throws IOException {
        try {
            // Trailing slash: collects every key under the prefixed path across all listing pages,
            // then deletes them in batches of at most 1000 keys, the most one request takes.
            if (path.endsWith("/")) {
                // One request object is reused, and each batch replaces its key list before the
                // call.
                DeleteObjectsRequest dor = new DeleteObjectsRequest(s3Properties.getBucketName());
                List<DeleteObjectsRequest.KeyVersion> keys = new ArrayList<>();
                ObjectListing objs = s3.listObjects(s3Properties.getBucketName(), catPath(path));
                List<S3ObjectSummary> oss = objs.getObjectSummaries();
                for (S3ObjectSummary os : oss) {
                    keys.add(new DeleteObjectsRequest.KeyVersion(os.getKey()));
                }

                while (objs.isTruncated()) {
                    objs = s3.listNextBatchOfObjects(objs);
                    oss = objs.getObjectSummaries();
                    for (S3ObjectSummary os : oss) {
                        keys.add(new DeleteObjectsRequest.KeyVersion(os.getKey()));
                    }
                }
                // Returns early when nothing was listed, so no delete request is sent with an
                // empty key list.
                if (keys.size() == 0){
                    return;
                }
                // With 2500 keys, the sublists are 0–1000, 1000–2000 and 2000–2500, giving three
                // requests.
                for (int i = 0; i < keys.size(); i += 1000) {
                    dor.setKeys(keys.subList(i, Math.min(i + 1000, keys.size())));
                    s3.deleteObjects(dor);
                }
            } else {
                s3.deleteObject(s3Properties.getBucketName(), catPath(path));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean exists(String path) {
        // A missing object or an AmazonS3Exception both yield false. Other runtime exceptions
        // still propagate.
        boolean result = false;
        try {
            result = s3.doesObjectExist(s3Properties.getBucketName(), catPath(path));
        } catch (AmazonS3Exception e) {
        }
        return result;
    }

    @Override
    public long length(String path) {
        ObjectMetadata metadata = null;
        try {
            metadata = s3.getObjectMetadata(s3Properties.getBucketName(), catPath(path));
        } catch (AmazonS3Exception e) {
        }
        // Returns 0 both for an empty object and when metadata could not be fetched.
        return metadata == null ? 0L : metadata.getContentLength();
    }

    @Override
    public void copy(String fromPath, String toPath) throws IOException {
        String bucketName = s3Properties.getBucketName();
        try {
            // Directory copy: swaps the leading fromPath of each listed key for toPath. Example: prefix
            // "p", fromPath "a/", toPath "b/" turns key "p/a/x" into "p/b/x".
            if (fromPath.endsWith("/")) {
                ObjectListing objs = s3.listObjects(bucketName, catPath(fromPath));
                List<S3ObjectSummary> oss = objs.getObjectSummaries();
                for (S3ObjectSummary os : oss) {
                    // The source prefix is recomputed for each key. The substring relies on every
                    // listed key starting with catPath(fromPath).
                    s3.copyObject(bucketName, os.getKey(), bucketName, catPath(toPath) + os.getKey().substring(catPath(fromPath).length()));
                }
                while (objs.isTruncated()) {
                    objs = s3.listNextBatchOfObjects(objs);
                    oss = objs.getObjectSummaries();
                    for (S3ObjectSummary os : oss) {
                        s3.copyObject(bucketName, os.getKey(), bucketName, catPath(toPath) + os.getKey().substring(catPath(fromPath).length()));
                    }
                }
            } else {
                // Only AmazonS3Exception is wrapped as IOException. Client-side SDK exceptions
                // propagate unchanged.
                s3.copyObject(bucketName, catPath(fromPath), bucketName, catPath(toPath));
            }
        } catch (AmazonS3Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void move(String fromPath, String toPath) throws IOException {
        String bucketName = s3Properties.getBucketName();
        try {
            // Handles exactly one key: copy first, then delete, so a failed copy leaves the source
            // in place.
            s3.copyObject(bucketName, catPath(fromPath), bucketName, catPath(toPath));
            s3.deleteObject(bucketName, catPath(fromPath));
        } catch (AmazonS3Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Strips one leading slash and then adds the prefix. With prefix "p", "/a/b.txt" becomes
     * "p/a/b.txt". With no prefix it becomes "a/b.txt".
     */
    private String catPath(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        if (StringUtils.isEmpty(s3Properties.getPrefix())) {
            return path;
        }
        return s3Properties.getPrefix() + "/" + path;
    }
}
