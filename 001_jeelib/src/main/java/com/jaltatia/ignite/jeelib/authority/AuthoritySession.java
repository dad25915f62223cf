/*
 * Reads a session stored as a Redis hash, decodes its timing fields and merged session data, and
 * decides validity once, at construction. The hash arrives through AuthoritySessionManager, and
 * access() writes updated access times back through it and resets the key's expiry. Validity never
 * changes afterwards, so the filter checks isValid() before calling access().
 */
package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class AuthoritySession{
    /**
     * These keys include the double quotes, so they match only hash fields whose stored names
     * carry the quotes.
     */
    private static String CREATION_TIME = "\"session:creationTime\"";
    private static String LAST_ACCESSED_TIME = "\"session:lastAccessedTime\"";
    private static String THIS_ACCESSED_TIME = "\"session:thisAccessedTime\"";
    private static String MAX_INACTIVE_INTERVAL = "\"session:maxInactiveInterval\"";
    private static String IS_NEW = "\"session:isNew\"";
    private static String IS_VALID = "\"session:isValid\"";
    private static String SESSION_DATA = "\"session_data\"";

    private String sessionId;
    private final AuthoritySessionManager redissonManager;

    private Map<Object, Object> attrs;

    private long creationTime;
    private long lastAccessedTime;
    private long thisAccessedTime;
    private long maxInactiveInterval;
    private boolean isValid;

    public AuthoritySession(AuthoritySessionManager manager, String sessionId) {

        this.redissonManager=manager;
        this.setId(sessionId);

        creationTime = System.currentTimeMillis();
        lastAccessedTime = creationTime;
        thisAccessedTime = creationTime;

        attrs = redissonManager.getMap(getId());
        loadMap();

        // cloudUserName is looked up without quotes, so it is found as a plain key, such as one
        // merged from session_data; loadMap must run before this line for merged keys to count.
        isValid = (attrs != null && attrs.size()>0 && getAttr("cloudUserName") != null);
    }

    private static String LONG_FORMATE = "[\"java.lang.Long\",%s]";

    public boolean access(){
        Map<String, Object> map=new HashMap<>();
        // lastAccessedTime receives thisAccessedTime, which is never loaded from Redis and so
        // holds the time this object was built. The expiry is set to maxInactiveInterval seconds,
        // and stays 0 when the hash had no readable interval.
        map.put(LAST_ACCESSED_TIME, "[\"java.lang.Long\","+thisAccessedTime+"]");
        map.put(THIS_ACCESSED_TIME, "[\"java.lang.Long\","+System.currentTimeMillis()+"]");

        redissonManager.access(getId(), map, maxInactiveInterval);
        return true;
    }

    public void invalidate(){
        redissonManager.invalidate(getId());
    }

    public String getId() {
        return sessionId;
    }

    public void setId(String id) {
        this.sessionId = id;
    }

    public Object getAttr(String key){
        return attrs.get(key);
    }

    public boolean isValid(){
        return isValid;
    }


    private static Pattern numberPattern = Pattern.compile(",\\s*(\\d+)");

    private void loadMap(){
        if(attrs == null || attrs.size()==0)
            return ;

        String lastAccessStr = (String)attrs.get(LAST_ACCESSED_TIME);
        lastAccessedTime = parseLong(lastAccessStr, lastAccessedTime);

        String creationTimeStr = (String)attrs.get(CREATION_TIME);
        creationTime = parseLong(creationTimeStr, creationTime);

        String intervalStr = (String)attrs.get(MAX_INACTIVE_INTERVAL);
        try{
            // A plain number such as 1800 parses directly. A wrapped value, or a missing one
            // (Long.valueOf(null) throws NumberFormatException), goes to the pattern parser, which
            // falls back to the current value.
            maxInactiveInterval = Long.valueOf(intervalStr);
        }catch(NumberFormatException nfe){
            maxInactiveInterval = parseLong(intervalStr, maxInactiveInterval);
        }

        String sessionDataStr = (String) attrs.get(SESSION_DATA);
        if(!StringUtils.isEmpty(sessionDataStr)){
            Map<String,Object> sessionData = JsonUtils.json2Map(sessionDataStr);
            if(!CollectionUtils.isEmpty(sessionData)){
                attrs.putAll(sessionData);
            }
        }

    }


    /**
     * Takes the first digit run after a comma: "[\"java.lang.Long\",12345]" gives 12345. Null or
     * no match gives defaultValue, and a digit run too long for a long throws
     * NumberFormatException.
     */
    private long parseLong(String data, long defaultValue){
        if(data == null)
            return defaultValue;
        Matcher matcher = numberPattern.matcher(data);
        if(matcher.find()){
            return Long.valueOf(matcher.group(1));
        }
        return defaultValue;
    }

}
