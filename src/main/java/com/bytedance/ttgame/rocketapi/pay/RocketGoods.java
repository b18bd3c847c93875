package com.bytedance.ttgame.rocketapi.pay;

import java.util.List;
import java.util.Map;

/** The goods the game's store sells, each as the channel describes it. */
public class RocketGoods {
    private final List<Map<String, Object>> goods;

    public RocketGoods(List<Map<String, Object>> goods) {
        this.goods = goods;
    }

    public List<Map<String, Object>> getGoods() {
        return goods;
    }
}
