// Stand-in for the fastjson library: Jackson's TypeReference captures the type of the subclass.
package com.alibaba.fastjson;

public abstract class TypeReference<T> extends com.fasterxml.jackson.core.type.TypeReference<T> {
}
