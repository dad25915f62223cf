/*
 * Turns a JSON array of objects into sort pairs, one Pair per string-to-string entry; for example
 * [{"name":"desc"},{"age":"asc","x":1}] gives (name, desc) and (age, asc).
 */
package com.jaltatia.ignite.jeelib.domain;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PairDeserialize extends JsonDeserializer<List<Pair>> {

    @Override
    public List<Pair> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Elements that are not objects are skipped below, as are entries whose key or value is
        // not a string, such as the numeric x above.
        List<Map<String, String>> list = ctxt.readValue(p, List.class);
        List<Pair> pairList = new ArrayList<>(list.size());
        for(Object object : list) {
            if(!(object instanceof Map)) {
                continue;
            }
            Map<String,String> map = (Map)object;
            Set<Map.Entry<String, String>> set = map.entrySet();

            if(set.size() <= 0) continue;

            for(Object tmp: set) {
                if(!(tmp instanceof Map.Entry)) continue;
                Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>)tmp;
                Object key = entry.getKey();
                Object value = entry.getValue();
                if(!(key instanceof String) || !(value instanceof String)) {
                    continue;
                }
                // An object with several entries yields several pairs, in the order the parser
                // produced them.
                pairList.add(new Pair((String)key, (String)value));
            }
        }

        return pairList;
    }
}
