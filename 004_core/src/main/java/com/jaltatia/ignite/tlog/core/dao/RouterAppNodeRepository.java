/*
 * Navigates router app nodes by parent id: one child by name, all children of a parent, or all
 * nodes of a given type.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.RouterAppNode;

import java.util.List;

public interface RouterAppNodeRepository extends BaseRepository<RouterAppNode,Integer> {
    RouterAppNode findFirstByNodeNameAndParentId(String nodeName, int parentId);

    List<RouterAppNode> findAllByParentId(int parentId);

    List<RouterAppNode> findAllByType(int type);
}
