// Stand-in for the fastjson library: the project passes no parser features, so none are defined.
package com.alibaba.fastjson.parser;

public enum Feature {
}
