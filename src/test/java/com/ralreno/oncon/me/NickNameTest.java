/*
 * Checks that NickNameData and PublicAccountNickNameData deliver a looked-up name to each callback
 * queued for the same key, once each, and that the name is stored for later database reads.
 */
package com.ralreno.oncon.me;

import com.ralreno.oncon.data.NickNameData;
import com.ralreno.oncon.data.PublicAccountNickNameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The nickname caches: lookups at the server that every waiting caller hears of, once. */
@RunWith(RobolectricTestRunner.class)
public class NickNameTest {

    @Test
    public void everyCallerWaitingForALookupGetsTheNameOnce() throws Exception {
        Me.login("13900000641", "小何").profile.addPublicAccount("pa641", "办公助手");
        // Clearing both singletons makes getInstance build fresh caches, so no earlier test's
        // names or pending lookups count here.
        NickNameData.instance = null;
        PublicAccountNickNameData.instance = null;
        // Callbacks may run on other threads, hence the synchronized list.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        NickNameData nicks = NickNameData.getInstance();
        PublicAccountNickNameData accounts = PublicAccountNickNameData.getInstance();
        nicks.loadNickName("13900000641", true, (mobile, name) -> heard.add("a " + name));
        nicks.loadNickName("13900000641", true, (mobile, name) -> heard.add("b " + name));
        accounts.loadNickName("pa641", true, (id, name) -> heard.add("c " + name));
        accounts.loadNickName("pa641", true, (id, name) -> heard.add("d " + name));
        Me.await(() -> heard.size() >= 4);
        // The extra pause after four callbacks gives any repeated delivery time to arrive, which
        // would then show in the comparison.
        Thread.sleep(300);

        List<String> sorted = new ArrayList<String>(heard);
        // Delivery order is not fixed, so the names are sorted before comparing.
        Collections.sort(sorted);
        assertEquals(Arrays.asList("a 小何", "b 小何", "c 办公助手", "d 办公助手"), sorted);
        // loadNickNameFromDB returns an array with the name as its first element.
        assertEquals("小何", nicks.loadNickNameFromDB("13900000641")[0]);
        assertEquals("办公助手", accounts.loadNickNameFromDB("pa641")[0]);
    }
}
