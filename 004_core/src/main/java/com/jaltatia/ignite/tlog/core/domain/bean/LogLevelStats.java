/*
 * Persists counts of log entries for one device at one timestamp in the stats_log_level table,
 * split into eight severity levels plus a total. Lombok @Data generates the accessors, equals,
 * hashCode and toString. The increase methods are the counting path, and each one bumps one level
 * and the total together. The total therefore equals the sum of the levels as long as only these
 * methods change the counters.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name="stats_log_level")
@Data
public class LogLevelStats {
    /**
     * id
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 统计的时间戳
     */
    @Column(name = "ts")
    private Integer ts;

    /**
     * 设备ip
     */
    @Column(name = "device_ip")
    private String deviceIp;

    /**
     * Counters start at 0 rather than null so the increase methods can unbox them; a null written
     * through a generated setter would make the next increase throw NullPointerException.
     */
    @Column(name = "level_0")
    private Integer emergency = 0;

    @Column(name = "level_1")
    private Integer alert = 0;

    @Column(name = "level_2")
    private Integer critical = 0;

    @Column(name = "level_3")
    private Integer error = 0;

    @Column(name = "level_4")
    private Integer warning = 0;

    @Column(name = "level_5")
    private Integer notice = 0;

    @Column(name = "level_6")
    private Integer informational = 0;

    @Column(name = "level_7")
    private Integer debug = 0;

    @Column(name = "total")
    private Integer total = 0;

    /**
     * 构造器,实例化初始化时用到
     * @param ts
     * @param deviceIp
     */
    public LogLevelStats(Integer ts, String deviceIp){
        this.ts = ts;
        this.deviceIp = deviceIp;
    }

    /**
     * Sets only the total and leaves every level counter at 0, so on such an instance the total no
     * longer matches the sum of the levels.
     */
    public LogLevelStats(Integer ts, Integer total){
        this.ts = ts;
        this.total = total;
    }

    public LogLevelStats() {
    }

    /**
     * Example: on a fresh instance, calling increaseLevelZero once and increaseLevelThree twice
     * gives emergency 1, error 2 and total 3.
     */
    public void increaseLevelZero(){this.emergency++;this.total++;}
    public void increaseLevelOne(){this.alert++;this.total++;}
    public void increaseLevelTwo(){this.critical++;this.total++;}
    public void increaseLevelThree(){this.error++;this.total++;}
    public void increaseLevelFour(){this.warning++;this.total++;}
    public void increaseLevelFive(){this.notice++;this.total++;}
    public void increaseLevelSix(){this.informational++;this.total++;}
    public void increaseLevelSeven(){this.debug++;this.total++;}

}
