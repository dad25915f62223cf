/*
 * Queries online users by update time and finds one by MAC address.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.UserOnline;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserOnlineRepository extends BaseRepository<UserOnline,Long> {

    /**
     * The window is open at startTs and closed at endTs. Back-to-back windows (100,200] and
     * (200,300] therefore count a row updated at 200 only once.
     */
    @Query("select new UserOnline(s.id, s.user, s.userMac, s.place, s.updateTime) from UserOnline s where s.updateTime > :startTs and s.updateTime <= :endTs")
    List<UserOnline> findAllByUpdateTime(@Param("startTs") int startTs, @Param("endTs") int endTs);

    Optional<UserOnline> findFirstByUserMac(String userMac);
}
