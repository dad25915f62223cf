/*
 * Provides a time source backed by a Preferences node that remembers the last time seen. The time
 * is stored under "param" as a yyyy-MM-dd HH:mm:ss string passed through EncodingUtil. getTime
 * rejects a clock that is not later than the stored time, then stores and returns now, while
 * recordTime only moves the stored time forward. LicenseManager2.setLicense writes the same entry
 * in the same form, so all three share one stored value.
 */
package com.jaltatia.ignite.license.time;

import com.jaltatia.ignite.license.util.EncodingUtil;

import de.schlichtherle.license.LicenseContentException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 基于注册表方式读取时间源
 */
public class RegistryTimeSource implements TimeSource {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Preferences pre;

    public RegistryTimeSource(Preferences pre) {
        this.pre = pre;
    }

    @Override
    @SneakyThrows
    public Date getTime() {
        Date date = null;
        // 读取保存时间
        String preTime = pre.get("param", null);
        Date now;
        if (preTime != null) {
            String preTimeStr = EncodingUtil.decode(preTime);
            try {
                date = format.parse(preTimeStr);
            } catch (ParseException e) {
                logger.error(e.getMessage(), e);
            }
            // A stored time equal to or after the current time means the clock has not moved past
            // the last recorded time. For example, stored 10:00:05 with now at 10:00:00 throws
            // LicenseContentException.
            if (!date.before(new Date())) {
                logger.info("Registry time [{}] is less than current time [{}]", date.getTime(), System.currentTimeMillis());
                throw new LicenseContentException("系统时间错误");
            }

            // assign current time
            now = new Date();
            String nowStr = EncodingUtil.encode(format.format(now));
            pre.put("param", nowStr);
            try {
                // flush pushes the new value to the backing store; a failure is only logged, and
                // the new value stays in the node.
                pre.flush();
            } catch (BackingStoreException e) {
                logger.error(e.getMessage(), e);
            }
        } else {
            now = new Date();
            pre.put("param", EncodingUtil.encode(format.format(now)));
        }
        return now;
    }

    /**
     * Unlike getTime, this does not throw when the stored time is not earlier; it leaves the value
     * unchanged. It returns early when the stored value cannot be parsed.
     */
    @Override
    public void recordTime() {
        Date date = null;
        // 读取保存时间
        String preTime = pre.get("param", null);
        if (preTime != null) {
            String preTimeStr = EncodingUtil.decode(preTime);
            try {
                date = format.parse(preTimeStr);
            } catch (ParseException e) {
                logger.error(e.getMessage(), e);
            }
            if (Objects.isNull(date)) {
                return;
            }
            if (date.before(new Date())) {
                // assign current time
                Date now = new Date();
                String nowStr = EncodingUtil.encode(format.format(now));
                pre.put("param", nowStr);
                try {
                    pre.flush();
                } catch (BackingStoreException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        } else {
            Date now = new Date();
            pre.put("param", EncodingUtil.encode(format.format(now)));
        }
    }
}
