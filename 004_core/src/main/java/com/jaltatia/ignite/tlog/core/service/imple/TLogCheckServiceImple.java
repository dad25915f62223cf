package com.jaltatia.ignite.tlog.core.service.imple;

import com.jaltatia.ignite.tlog.core.Constants;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.TLog.LOG_TYPE;
import com.jaltatia.ignite.tlog.core.dao.AuthDeviceRepository;
import com.jaltatia.ignite.tlog.core.dao.CfgBlockRuleRepository;
import com.jaltatia.ignite.tlog.core.dao.CfgDeviceAuthSwitchRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.AuthDevice;
import com.jaltatia.ignite.tlog.core.domain.bean.CfgBlockRule;
import com.jaltatia.ignite.tlog.core.service.ITLogCheckService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Singleton holding the block rule and authorized device IPs in memory; they are loaded at startup
 * and change only when the fetch methods are called again.
 */
@Service("tLogCheckService")
@Scope("singleton")
public class TLogCheckServiceImple implements ITLogCheckService{

	private final static Logger log = LoggerFactory.getLogger(TLogCheckServiceImple.class);

	@Autowired
	private CfgBlockRuleRepository cfgBlockRuleRepository;

	@Autowired
	private AuthDeviceRepository authDeviceRepository;
	
	@Autowired
	private CfgDeviceAuthSwitchRepository cfgDeviceAuthSwitchRepository;

	private Set<LOG_TYPE> blockTypeSet;

	private volatile Set<String> authDeviceIpSet;

	// sort by length asc,then sort by ascll asc, length short correspondent to small value
	private String[] sortedBlockKeywords;

	private CfgBlockRule cfgBlockRule;

	private boolean needCheckAuthDevice;
	private boolean needCheckLevel;
	private boolean needCheckTypeList;
	private boolean needCheckKeywords;
	
	@PostConstruct
	public void fetchCfgBlockRuleAndAuthDeviceList() {
		fetchCfgBlockRule();
		fetchAuthDeviceIpSet();
	}

	@Override
	public void fetchCfgBlockRule() {
		// Only the rule with the highest id is used. With no rule, every check is switched off and
		// inBlockRule keeps every log.
		Optional<CfgBlockRule> optionalCfgBlockRule = cfgBlockRuleRepository.findFirstByOrderByIdDesc();
		if (!optionalCfgBlockRule.isPresent()) {
			blockTypeSet = null;
			sortedBlockKeywords = null;

			needCheckTypeList = false;
			needCheckKeywords = false;
			needCheckLevel = false;
			cfgBlockRule = null;

			return;
		}

		cfgBlockRule = optionalCfgBlockRule.get();

		// Null when the rule has no type text, and possibly empty when no code is recognised. Both
		// leave the type check off.
		blockTypeSet = getBlockTypeList(cfgBlockRule);
		sortedBlockKeywords = getSortedKeywordList(cfgBlockRule);

		// init boolean flags
		needCheckTypeList = !CollectionUtils.isEmpty(blockTypeSet);
		needCheckKeywords = null != sortedBlockKeywords;
		// Level 0 means no level rule. A rule level L blocks logs whose converted level 8 - level
		// is below L. For example, L = 3 blocks levels 6 and 7 (2 and 1 < 3) but keeps level 5
		// (3).
		needCheckLevel = cfgBlockRule.getLevel() != 0;
	}

	@Override
	public void fetchAuthDeviceIpSet() {
		// Authorization checking is on only when the newest switch row holds 1. A missing row
		// turns it off.
		if (cfgDeviceAuthSwitchRepository.findFirstByOrderByIdDesc().map(cfg -> cfg.getDeviceAuthSwitch() == 1).orElse(false)) {
			needCheckAuthDevice = true;
		} else {
			needCheckAuthDevice = false;
		}
		
		// Rebuilt from every device row on each call, and swapped in once full. inAuthDevice
		// matches the IP string exactly.
		Set<String> ipSet = new HashSet<>();
		for (AuthDevice authDevice : authDeviceRepository.findAll()) {
			ipSet.add(authDevice.getDeviceIp());
		}
		authDeviceIpSet = ipSet;
	}

	/**
	 * @return true for that in the rule, we will not save it to db.
	 * 
	 *         level > cfgBlockRule.level will be blocked; type in
	 *         cfgBlockRule.type will be blocked; detail contains one of
	 *         cfgBlockRule.keywords' keyword will be blocked. if all blocked rule
	 *         not configed, accept it.
	 */
	@Override
	public boolean inBlockRule(TLog tLog) {
		// case 0. no blockRule, it wont happen;
		if (Objects.isNull(cfgBlockRule))
			return false;

		// case 1. level
		if (needCheckLevel && convertTLogLevelToBlockRuleLevel(tLog.getLevel()) < cfgBlockRule.getLevel())
			return true;

		// case2. type:
		if (needCheckTypeList && blockTypeSet.contains(tLog.getLogType()))
			return true;

		// conbine info.
		String concatContent = !StringUtils.isEmpty(tLog.getDetail()) ? tLog.getDetail() : "";
		// Values are appended with no separator, so a keyword can match across a boundary. Detail
		// "ab" followed by extend value "cd" matches keyword "bc".
		if (!CollectionUtils.isEmpty(tLog.getExtend())) {
			for (String value : tLog.getExtend().values())
				concatContent = concatContent.concat(!StringUtils.isEmpty(value) ? value : "");
		}
		// Only SYSTEM logs also have their device IP and module name searched for keywords.
		if (tLog.getLogType() == LOG_TYPE.SYSTEM) {
			concatContent = concatContent.concat(!StringUtils.isEmpty(tLog.getDeviceIp()) ? tLog.getDeviceIp(): "")
					.concat(!StringUtils.isEmpty(tLog.getModuleName()) ? tLog.getModuleName(): "");
		}

		// case3. keyword
		if (needCheckKeywords) {
			// Any keyword contained anywhere in the text blocks the log. The sort order only
			// decides which keyword is tried first.
			for (String k : sortedBlockKeywords)
				if (concatContent.contains(k))
					return true;
		}
		return false;
	}

	/**
	 * With the switch off every log is accepted. Otherwise the log needs a non-empty IP that is in
	 * the set.
	 */
	@Override
	public boolean inAuthDevice(TLog tLog) {
		// case 1. auth check jump, return in.
		if (!needCheckAuthDevice)
			return true;

		// case 2. recap.
		String deviceIp = tLog.getDeviceIp();
		if (StringUtils.isEmpty(deviceIp))
			return false;
		
		return authDeviceIpSet.contains(tLog.getDeviceIp());
	}

	/**
	 * Maps the comma-separated codes 1 to 10 to log types. Non-numeric text becomes 0 through
	 * toInt, so it and unknown codes are skipped.
	 */
	private Set<LOG_TYPE> getBlockTypeList(CfgBlockRule cfg){
		if (StringUtils.isEmpty(cfg.getType()))
			return null;
		
		Set<LOG_TYPE> blockTypeList = new HashSet<>();
		for (String type: cfg.getType().split(String.valueOf(Constants.SystemConfigConsts.BLOCK_RULE_SEPERATOR))){
			switch(NumberUtils.toInt(type)){
			case 1:
				blockTypeList.add(LOG_TYPE.SYSTEM);
				break;
			case 2:
				blockTypeList.add(LOG_TYPE.ROUTER_AUDIT);
				break;
			case 3:
				blockTypeList.add(LOG_TYPE.FIREWALL_AUDIT);
				break;
			case 4:
				blockTypeList.add(LOG_TYPE.POLICY);
				break;
			case 5:
				blockTypeList.add(LOG_TYPE.OPERATE);
				break;
			case 6:
				blockTypeList.add(LOG_TYPE.FLOW);
				break;
			case 7:
				blockTypeList.add(LOG_TYPE.THREAT);
				break;
			case 8:
				blockTypeList.add(LOG_TYPE.URL);
				break;
			case 9:
				blockTypeList.add(LOG_TYPE.CONTENT);
				break;
			case 10:
				blockTypeList.add(LOG_TYPE.EMAIL);
				break;
			default:
				break;
			}
		}
		return blockTypeList;
	}

	/**
	 * Sorts by length, then lexicographically. "ab,b,aa" becomes b, aa, ab.
	 */
	private String[] getSortedKeywordList(CfgBlockRule cfg){
		if (StringUtils.isEmpty(cfg.getKeyword()))
			return null;
		
		String[] keywords = cfg.getKeyword().split(String.valueOf(Constants.SystemConfigConsts.BLOCK_RULE_SEPERATOR));
		Arrays.sort(keywords,(o1, o2) -> {
			if (o1.length() < o2.length()) {
				return -1;
			} else if (o1.length() == o2.length()) {
				return o1.compareTo(o2);
			} else {
				return 1;
			}
		});
		return keywords;
	}

	/**
	 * @return need to check original blockRule' level semantics from 0(configur nothing) to 7(emergency) rather than system log levels.
	 * */
	private int convertTLogLevelToBlockRuleLevel(int sysLogLevel){
		// logRule level meaning from 0 to 7, more than 7 means all approved.
		if(sysLogLevel>= 0  && sysLogLevel<=7)
			return 8 - sysLogLevel;
		// Levels outside 0..7 map to -1. This is below any positive rule level, so such logs are
		// blocked whenever the level check is on.
		return -1;
	}
}
