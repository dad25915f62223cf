/*
 * Spreads policy log rows over three tables and chooses among them by row count and by the newest
 * and oldest value of each table's time column. After the bean is built, getRepositeArray puts the
 * three injected repositories into a static list and a repository-to-key map, so it must run
 * before any other method. The write side (getReposite, backUpTruncate, getBackUpDbName) picks a
 * table against a ten-million-row ceiling. The read side (findPolicies, findAll,
 * findAllPageHandle) drops empty tables and orders the rest by newest time so one page can span
 * tables. saveAll and getCurrentBean follow the repository that MultiDbTask reports as current.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.policy;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbFctory;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbTask;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Component;

@Component
public class PolicyBasicRepository implements MultiDbFctory<PolicyLogRepository, PolicyLog> {
    private static final Logger log = LoggerFactory.getLogger(PolicyBasicRepository.class);
    @Autowired
    private PolicyLogRepository1 policyLogRepository1;
    @Autowired
    private PolicyLogRepository2 policyLogRepository2;
    @Autowired
    private PolicyLogRepository3 policyLogRepository3;
    @Autowired
    private MultiDbTask multiDbTask;


    /**
     * Filled in the order 1, 2, 3 by getRepositeArray; every selection method scans it, and
     * findAll's last branch uses index 0. It is static, so every instance of this class shares it.
     */
    private static List<PolicyLogRepository> repositeList=new ArrayList<>(3);
    /**
     * Maps each repository to the key that getCurrentBean switches on to pick the matching entity
     * subclass.
     */
    private static HashMap<PolicyLogRepository,String> beanRepositeHashMap=new HashMap<PolicyLogRepository,String>();

    /**
     * Per-table row ceiling: below it a table still takes rows in getReposite, and at or above it
     * the table becomes a candidate for backUpTruncate and getBackUpDbName.
     */
    private static final long DB_MAX_NUM = 10000000L;

    //获取当前需要插入数据的数据库
    @Override
    public PolicyLogRepository getReposite() {
        //当第一次存储数据的时候，都是通过这里获取需要插入数据库
        List<PolicyLogRepository> result0 = repositeList.stream().filter(repositeIns->{
            // Each count() is a separate query, so one call here can count every table twice.
            return repositeIns.count()==0;
        }).collect(Collectors.toList());

        // All three empty means a fresh start, and the first list entry (repository 1) receives
        // the first rows.
        if (result0.size()==3){
            return result0.get(0);
        }

        //正常存储数据的时候，获取最新的库
        List<PolicyLogRepository> result = repositeList.stream().filter(repositeIns->{
            // Sorted ascending by count and the last one taken, so the fullest table still under
            // the ceiling keeps filling. Example: counts 9,999,000, 500 and 0 give the 9,999,000
            // table.
            return repositeIns.count()<DB_MAX_NUM;
        }).sorted(Comparator.comparingLong(CrudRepository::count)).collect(Collectors.toList());

        if (result.size()>0){
            return result.get(result.size()-1);
        }

        //存满的情况，轮询获取 时间最大值最大的一个库作为存储库
        List<PolicyLogRepository> result2 = repositeList.stream().sorted(Comparator.comparingLong(PolicyLogRepository::getMaxTime)).collect(Collectors.toList());
        return result2.get(result2.size()-1);
    }

    public void truncateTable (){
        policyLogRepository1.truncateTable();
        policyLogRepository2.truncateTable();
        policyLogRepository3.truncateTable();
    }


    @Override
    public long count(){
        // Total across the three tables, summed from three separate count queries.
        return policyLogRepository1.count()+policyLogRepository2.count()+policyLogRepository3.count();
    }


    @Override
    public void backUpTruncate() {

        //存满的情况，取时间最大值最小的一个库进行清空
        List<PolicyLogRepository> result = repositeList.stream().filter(repositeIns->{
            // Among full tables, the one whose newest row is oldest (first after the ascending
            // sort) is emptied; at most one table per call, and nothing happens when none is full.
            return repositeIns.count()>=DB_MAX_NUM;
        }).sorted(Comparator.comparingLong(PolicyLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size()>0){
            result.get(0).truncateTable();
        }
    }

    @Override
    public String getBackUpDbName() {

        //存满的情况，取时间最大值最小的一个库的表名
        List<PolicyLogRepository> result = repositeList.stream().filter(repositeIns->{
            // Same selection as backUpTruncate, so the name matches the table that call would
            // empty; read it before truncating, because an emptied table no longer passes this
            // filter.
            return repositeIns.count()>=DB_MAX_NUM;
        }).sorted(Comparator.comparingLong(PolicyLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size()>0){
            return result.get(0).getBackUpDbName();
        }
        return null;

    }




    /**
     * 根据时间区间 获取需要查询的数据库，并得到对应的数据
     */
    public List<String> findPolicies( int starTimes, int endTimes){
        List<String> result=new ArrayList<String>();
        //数量大于0，是过滤掉被删除的库
        List<PolicyLogRepository> filteresult = repositeList.stream().filter(repositeIns->{
            // A table qualifies when it is non-empty and its newest time is not before starTimes;
            // endTimes only bounds the per-table query. Results are concatenated in list order
            // with duplicates kept.
            return repositeIns.count()>0&&repositeIns.getMaxTime()>=starTimes;
        }).collect(Collectors.toList());

        if(filteresult.size()==0){
            return result;
        }
        for(PolicyLogRepository p:filteresult){
            result.addAll(p.findPolicies(starTimes,endTimes));
        }
        return result;
    }


    public Grid<PolicyLog> findAll(Grid<PolicyLog> grid) {
        //查询库1，库2，库3 根据创建时间过滤一下，剔除啥都没存的库
        //此处默认，如果条件中，没有选择开始时间和结束时间，则取最大时间0及当前时间
        final long startTime;
        if(grid.getFilterAnd().containsKey("startTime")){
            // The stored filter value must be an Integer for this cast; it is then widened to
            // long.
            startTime=(int)grid.getFilterAnd().get("startTime");
        }else{
            startTime=0;
        }
        final long endTime;
        if(grid.getFilterAnd().containsKey("endTime")){
            endTime=(int)grid.getFilterAnd().get("endTime");
        }else{
            // Without an end filter the bound is the current time in whole seconds since the
            // epoch.
            endTime=System.currentTimeMillis()/1000;
        }


        //1、过滤出在该时间查询内，能包含数据的库
        //2、过滤出的是 1个数据库 就 count+findall
        //3、过滤出2个库，第二个库进行分页，然后， 第二次查询灭查个1条数据，获取总数
        //4、其他情况直接查询第一个库
        List<PolicyLogRepository> filteresult = repositeList.stream().filter(repositeIns->{
            // Keeps tables whose time span overlaps the requested range. The ascending sort by
            // newest time puts the older table first and the newer last. When none overlap, the
            // final branch still queries the first list entry.
            return repositeIns.count()>0 && repositeIns.getMaxTime()>=startTime && repositeIns.getMinTime()<=endTime;
        }).sorted(Comparator.comparingLong(PolicyLogRepository::getMaxTime)).collect(Collectors.toList());
        int sizes = filteresult.size();
        Grid<PolicyLog> result;
        if(sizes==1){
            //1、仅1个数据库 调BaseRepository类中的findAll方法，默认开启计数
            result = filteresult.get(0).findAll(grid);
        }else if(sizes==2){
            // 2、过两个大于0的库，则默认取时间较大库count，并计数（nextResult），如果当前的库count不满5（假设pageSize5），再取时间较小库的index3的数据
            //这里会有第一个库 回包数据不足页数的情况
            PolicyLogRepository newerDb = filteresult.get(1);

            //复制一份grid，防止查询时修改原grid
            Grid newgrid=new Grid();
            // Property copy, so the newer table sees the caller's original start and limit; the
            // caller's grid itself is reused and altered below for the older table.
            BeanUtils.copyProperties(grid,newgrid);
            Grid<PolicyLog> firstresult = newerDb.findAll(newgrid);

            // Number of rows the newer table supplied for this page.
            int firstSize=firstresult.getList().size();
            //新计算出来的findall  起始值，末尾值，排除第一个库查询到的数量，但此处有个bug就是如果第一个库插入数据被删除的情况下 会导致末值一直累加，最终没值的情况

            int nextLimit= grid.getLimit()-firstSize;
            //如果第一个库的数量 不满当前页，就去第二个库里面取
            if (nextLimit>0){
                grid.setLimit(nextLimit);
                // Translates the page start into the older table. Example: limit 20, start 90,
                // newer total 100 gives 10 rows, nextLimit 10 and newstart 90+10-100=0. With start
                // 120 it gives 0 rows and newstart 20.
                long newstart=grid.getStart()+firstSize-firstresult.getTotal();
                grid.setStart(newstart>0?newstart:0);

                PolicyLogRepository olderDb = filteresult.get(0);
                Grid<PolicyLog> nextresult = olderDb.findAll(grid);
                // The reported total covers both tables.
                firstresult.setTotal(firstresult.getTotal()+nextresult.getTotal());

                // Newer rows come first, followed by the older table's rows.
                firstresult.setList(this.addAll(firstresult.getList(),nextresult.getList()));
            }else{
                //如果第一个库满了一页，此时仅需要取第二个库的总数
                grid.setLimit(1);
                // The page is already full from the newer table, so a one-row query is enough to
                // learn the older table's total.
                grid.setStart(0);
                PolicyLogRepository olderDb = filteresult.get(0);
                Grid<PolicyLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal()+nextresult.getTotal());
            }
            result=firstresult;
        }else if(sizes==3){
            // Three overlapping tables are handed, oldest-newest-time first, to the shared helper
            // on MultiDbFctory.
            result = MultiDbFctory.findAllNewestFirst(filteresult, grid);
        }else {
            //3、其他情况直接查询第一个库
            result = repositeList.get(0).findAll(grid);
        }
        return result;
    }

    /**
     * A null first list counts as empty; the second is added as given.
     */
    private List<PolicyLog> addAll(List<PolicyLog> result1,List<PolicyLog> result2){
        List<PolicyLog> result=new ArrayList<PolicyLog>();
        if(result1==null){
            result1=new ArrayList<PolicyLog>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;
    }


    /**
     * 第一种情况  一个剩余库跨时间
     * 第二种， 两个剩余库跨时间  分两个人情况  第一个小于limit 2个表相加大于limit
     * 第三种  3个剩余跨时间表。  首趟查询得到三表的记录总数，相减判断当前开始位置 ，分别去各个表查数据
     */
    public List<PolicyLog> findAllPageHandle(Grid<PolicyLog> grid) {
        // Pages by id arithmetic instead of offset queries: each table is read downward from its
        // highest id, which requires ids in a table to run without gaps.
        List<PolicyLog> result=new ArrayList<PolicyLog>();
        List<PolicyLogRepository> filterresult=repositeList.stream().filter(repositeIns->{
            return repositeIns.count()>0;
        }).sorted(Comparator.comparingLong(PolicyLogRepository::getMaxTime)).collect(Collectors.toList());

        long offset=0;
        if(filterresult.size()==1){
            //1、仅剩余1个库
            PolicyLogRepository firstDb=filterresult.get(filterresult.size()-1);
            Object firstIdValue = firstDb.getFirstId();
            // Example: highest id 1000, start 40, limit 20 gives endId 960 and stId 940, so ids
            // 941 to 960 are read; a negative stId reads from 0.
            long endId=Long.valueOf(firstIdValue.toString())-grid.getStart();
            long stId=endId-grid.getLimit();
            result = firstDb.findAllByIds(stId<0?0:stId+1, endId);

    }else if(filterresult.size()>1) {
          //2、剩余两个库，且库中的数量跨时间，则首先查找倒数第一库（时间大），获得首条id,然后会根据开始位置，判断是否跨db去查
          // Rows still needed to fill the page. It shrinks as earlier tables contribute rows.
          offset = grid.getLimit();

          //跳过数量，用于跳过当前库分数数据后，得到需在次库中分页的offset起始
          long offcount = 0;

          // Walks from the table with the latest newest time toward the oldest.
          for(int i=filterresult.size()-1;i>=0;i--){

          //依次查询各个库，直到某个库包含了开始id
          PolicyLogRepository repository = filterresult.get(i);
          Object firstId = repository.getFirstId();
          //当跳过数量 大于等于0（例如limit 100 得到 总共1100 则倒排 第一个db 1051——1100 跳过数量为0，反之limit100 总共1000，则第一db为901——1000，需要跳过第一db的数量，需要去第二个db找剩下的100）
          if (offcount + Long.valueOf(firstId.toString()) - grid.getStart() >= 0) {
              long endId = offcount + Long.valueOf(firstId.toString()) - grid.getStart();
              long stId = endId - offset;
              //当endId已经大于本db的max时，即跳过的offset只在本db中找的到；
              // endId-offset为负数时，跳过本db、，需取下一个db
              //endId已经是降序下当前批次最大值，endId-offset为最小值，则可以取到期望的条数（limit 100 ，当前db有888条数据，0-87是offset，起始为88，末尾9的，取9条，剩余 跳过offset,取下一个db）
              if (stId >= 0) {
                  // This table covers the rest of the page, so the walk ends here.
                  List<PolicyLog> logList = repository.findAllByIds(stId + 1, endId);
                  result.addAll(logList);
                  return result;
              } else {
                  //本库数据不足，取完本库剩余数据后继续查询下一个db
                  List<PolicyLog> logList = repository.findAllByIds(0, endId);
                  result.addAll(logList);
                  offset = offset - logList.size();
                  offcount = offcount + repository.count() - logList.size();
              }
          } else {
              //不够 累加db的比数量，继续查询下一个db
              offcount += repository.count();
          }
      }

        }
        // Empty when no table holds rows.
        return result;
    }

    @PostConstruct
    private void getRepositeArray() {
        // The order of these adds sets the list indexes the selection methods rely on, with
        // repository 1 at index 0.
        repositeList.add(policyLogRepository1);
        repositeList.add(policyLogRepository2);
        repositeList.add(policyLogRepository3);
        beanRepositeHashMap.put(policyLogRepository1,"policylog1");
        beanRepositeHashMap.put(policyLogRepository2,"policylog2");
        beanRepositeHashMap.put(policyLogRepository3,"policylog3");
    }

    @Override
    public void saveAll(List list) {
        // Writes go to the repository MultiDbTask reports as current for policy logs, not to
        // getReposite's choice directly.
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.POLICY);
        rs.saveAll(list);
    }

    @Override
    public PolicyLog getCurrentBean() {
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.POLICY);
        // The lookup needs the repository instance registered in getRepositeArray. A null key
        // makes the String switch throw NullPointerException, and any other unknown key falls back
        // to PolicyLog1.
        String beanStr=beanRepositeHashMap.get(rs);
        PolicyLog fl;
        switch (beanStr){
            case "policylog1":fl=new PolicyLog1();
                break;
            case "policylog2":fl=new PolicyLog2();
                break;
            case "policylog3":fl=new PolicyLog3();
                break;
            default:fl=new PolicyLog1();
                break;
        }
        return fl;
    }
}
