package com.jaltatia.ignite.jeelib.domain;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;

import java.io.IOException;

/**
 * Serializes a Grid to JSON for output to the consumer.
 * If the total is >= 0, only the total and the list are written, without the filters.
 * Otherwise the whole grid is written.
 */
public class GridSerializer extends JsonSerializer<Grid>{
    @Override
    public void serialize(Grid grid, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        if(grid.getTotal()>=0) {
            // Copying into a plain GridWithoutFilter leaves start, limit, filters and sort out of
            // the output.
            GridWithoutFilter withoutFilter = new GridWithoutFilter<>();
            withoutFilter.setTotal(grid.getTotal());
            withoutFilter.setList(grid.getList());
            jsonGenerator.writeObject(withoutFilter);
        } else {
            // A plain bean serializer: writeObject(grid) would come back here for the same grid.
            JavaType type = serializerProvider.constructType(grid.getClass());
            JsonSerializer<Object> beanSerializer = BeanSerializerFactory.instance.findBeanOrAddOnSerializer(
                    serializerProvider, type, serializerProvider.getConfig().introspect(type), false);
            beanSerializer.serialize(grid, jsonGenerator, serializerProvider);
        }
    }
}
