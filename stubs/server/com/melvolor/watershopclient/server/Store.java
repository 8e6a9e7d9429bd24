// Replacement for the shop backend (with its SMS gateway and captcha): the in-memory store behind
// ShopServer, seeded from seed.json beside it, and the rule of every path the app calls.
// Answers are JSON objects with Code (100 success, -99 wrong password, -97 registration refused,
// -100 other failure, 1 balance too short on /Capital/Pay) and Message, field names as the app reads them.
package com.melvolor.watershopclient.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter APPOINTMENT = DateTimeFormatter.ofPattern("yyyy-M-d H:m[:s]");
    static final String BALANCE_PAY = "余额支付";
    /** Member fields that /Member/Update leaves alone. */
    static final Set<String> PROTECTED = new HashSet<>(Arrays.asList("Id", "Token", "UserName", "Mobile", "Password",
            "MemberType", "InviteCode", "Balance", "FreezeAmount", "ChargeAmount", "Bonuses"));

    static class Member {
        int Id;
        String Token, UserName, Mobile, Password;
        int MemberType;
        String DeviceID, DeviceOS, RealName, Nick;
        Integer Sex;
        String Birthday, Email, Photo, CompanyName, Address, TaxCode, OpeningBank, BankAccount, InviteCode;
        double Balance, FreezeAmount, ChargeAmount;
        List<Bonus> Bonuses = new ArrayList<>();
    }

    static class Bonus {
        int Id, BonusId, BonusType, State;
        String BonusName, EndTime, UseRemark;
        double OrderAmount, Price, UseAmount;
    }

    static class Address {
        int Id, UserId;
        String ShipTo, Phone, Address, HouseNumber, PoinName, ProvinceName, CityName, DistrictName;
        double Latitude, Longitude;
        boolean IsDefault;
    }

    static class Sku {
        int Id, ProductId;
        String SkuCode;
        double SalePrice;
    }

    static class Product {
        int Id, CategoryId, BrandId, SaleCounts, ProductAppraise;
        String ProductName, ShortDescription, ImagePath;
        List<Sku> SKUInfo;
    }

    static class Shop {
        int Id;
        String Name, Logo, Mobile, Address;
        double Latitude, Longitude, Distance;
    }

    static class Rule {
        double RechargeAmount, GiveAmount;
    }

    static class Order {
        long Id, ShopId, AddressId, UserId;
        int OrderStatus, Platform, BonusId, IsComment;
        String ShipTo, CellPhone, Address, RegionFullName, AppointmentTime, OrderDate, PayDate, FinishDate,
                ShopName, UserName, PaymentTypeName, PaymentTypeGateway, CloseReason;
        double Latitude, Longitude, Distance, Freight, ProductTotalAmount, DiscountAmount, CostTotalAmount;
        List<OrderItem> OrderItemInfo = new ArrayList<>();
    }

    static class OrderItem {
        long Id, OrderId, ProductId, SKU, ShopId;
        String SkuCode, ProductName, ThumbnailsUrl;
        int Quantity;
        double SalePrice, CostPrice, RealTotalPrice, DiscountAmount;
    }

    static class Comment {
        int ServiceMark;
        String CommentDate, ComplaintReason;
    }

    static class Charge {
        long Id;
        int MemId, ChargeStatus;
        double ChargeAmount, GiveAmount;
        String ChargeTime;
    }

    /** The shape of seed.json. */
    static class Seed {
        JsonObject SiteSettingInfo;
        List<JsonObject> SlideAdInfo, CategoryInfo, BrandInfo;
        List<Product> ProductInfo;
        List<Shop> ShopInfo;
        List<Rule> BonusInfo;
        Map<String, String> AgreementInfo;
        List<Member> MemberInfo;
    }

    /** A failed request: its Code and Message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String baseUrl;
    private final Random random = new Random();
    private Seed seed;
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final Map<Integer, LinkedHashMap<Integer, Integer>> carts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Long, Comment> comments = new HashMap<>();
    private final List<Charge> charges = new ArrayList<>();
    private int nextMemberId, nextAddressId;
    private long nextOrderId, nextItemId, nextChargeId;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        reset();
    }

    /** Back to the seed: forgets every member, address, cart, order, comment, charge and code made since. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
            seed = GSON.fromJson(text.toString().replace("${BASE}", baseUrl), Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        tokens.clear();
        verifyCodes.clear();
        smsCodes.clear();
        addresses.clear();
        carts.clear();
        orders.clear();
        comments.clear();
        charges.clear();
        nextMemberId = 1;
        for (Member m : seed.MemberInfo) {
            nextMemberId = Math.max(nextMemberId, m.Id + 1);
        }
        nextAddressId = 1;
        nextOrderId = 100001;
        nextItemId = 1;
        nextChargeId = 1;
    }

    /** The SMS code last sent to a mobile, or null (what the member reads on the phone). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The captcha code last drawn for a device, or null (what the member reads off the picture). */
    public synchronized String verifyCode(String deviceId) {
        return verifyCodes.get(deviceId);
    }

    /** Moves an order on as the shop's side does (e.g. to 4, on its way). */
    public synchronized void setOrderStatus(long orderId, int status) {
        Order o = order(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.OrderStatus = status;
    }

    /** Changes one site setting, e.g. setSetting("UserAndroidVersions", 1.08). */
    public synchronized void setSetting(String name, Object value) {
        seed.SiteSettingInfo.add(name, GSON.toJsonTree(value));
    }

    /** Gives the member of a mobile one more usable bonus (price off orders of at least orderAmount); answers its Id. */
    public synchronized int giveBonus(String mobile, double price, double orderAmount) {
        Bonus b = new Bonus();
        for (Member m : seed.MemberInfo) {
            for (Bonus x : m.Bonuses) {
                b.Id = Math.max(b.Id, x.Id);
            }
        }
        b.Id++;
        b.BonusId = b.Id;
        b.BonusType = 2;
        b.BonusName = "满" + (int) orderAmount + "减" + (int) price;
        b.EndTime = "2099-12-31T23:59:59";
        b.OrderAmount = orderAmount;
        b.Price = price;
        b.State = 1;
        b.UseRemark = "订单满" + (int) orderAmount + "元可用";
        memberByMobile(mobile).Bonuses.add(b);
        return b.Id;
    }

    /** Issues a new 4-digit captcha code for a device. */
    synchronized String newVerifyCode(String deviceId) {
        String code = String.format("%04d", random.nextInt(10000));
        verifyCodes.put(deviceId, code);
        return code;
    }

    /** Answers a JSON path; null when the path is unknown. q holds the query with lower-case names. */
    synchronized JsonObject handle(String path, Map<String, String> q, JsonObject body) {
        try {
            return route(path, q, body);
        } catch (Fail f) {
            return answer(f.code, f.getMessage());
        } catch (JsonParseException | NumberFormatException e) {
            return answer(-100, "请求格式有误：" + e.getMessage());
        }
    }

    private JsonObject route(String path, Map<String, String> q, JsonObject body) {
        switch (path) {
            case "/Base/GetSiteSettings":
                return ok("SiteSettingInfo", seed.SiteSettingInfo);
            case "/Base/GetHoemBanner":
                return ok("SlideAdInfo", seed.SlideAdInfo);
            case "/Base/ValidationVerifyCode": {
                String code = verifyCodes.get(str(q, "deviceId"));
                if (code == null) {
                    throw new Fail(-100, "图片验证码已失效，请点击图片刷新");
                }
                if (!code.equals(str(q, "VerifyCode").trim())) {
                    throw new Fail(-100, "图片验证码错误");
                }
                return ok();
            }
            case "/Base/SendSmsVerifyCode": {
                String mobile = str(q, "mobile");
                if (!mobile.matches("1\\d{10}")) {
                    throw new Fail(-100, "手机号码格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                // The code only goes to standard output and no text message is sent, unlike a real
                // SMS gateway, which delivers it to the phone; the member's code is then read back
                // with smsCode.
                System.out.println("[SMS] " + mobile + " 验证码：" + code);
                return ok();
            }
            case "/Base/ValidSmsVerifyCode":
                checkSms(str(q, "mobile"), str(q, "smsVerifyCode"));
                return ok();
            case "/Member/Register":
                return register(q, body);
            case "/Member/Login": {
                String name = str(q, "username");
                Member m = memberByMobile(name);
                if (m == null) {
                    m = memberByName(name);
                }
                if (m == null || !m.Password.equals(str(q, "password"))) {
                    throw new Fail(-99, "用户名或密码错误");
                }
                return ok("MemberInfo", view(login(m)));
            }
            case "/Member/ForgetPassword": {
                Member m = memberByMobile(str(q, "mobile"));
                if (m == null) {
                    throw new Fail(-100, "该手机号尚未注册");
                }
                checkSms(m.Mobile, str(q, "smsVerifyCode"));
                m.Password = need(q, "password");
                smsCodes.remove(m.Mobile);
                return ok();
            }
            case "/Member/SetPassword": {
                Member m = memberByMobile(str(q, "mobile"));
                if (m == null) {
                    throw new Fail(-100, "该手机号尚未注册");
                }
                if (!m.Password.equals(str(q, "oPassword"))) {
                    throw new Fail(-99, "原密码错误");
                }
                m.Password = need(q, "password");
                return ok("MemberInfo", view(m));
            }
            case "/Member/Get":
                return ok("MemberInfo", view(member(q)));
            case "/Member/Update": {
                Member m = member(q);
                Map<Field, Object> sent = new HashMap<>();
                for (Field f : Member.class.getDeclaredFields()) {
                    JsonElement v = body.get(f.getName());
                    if (v != null && !v.isJsonNull() && !PROTECTED.contains(f.getName())) {
                        sent.put(f, GSON.fromJson(v, f.getGenericType()));
                    }
                }
                try {
                    for (Map.Entry<Field, Object> e : sent.entrySet()) {
                        e.getKey().set(m, e.getValue());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return ok("MemberInfo", view(m));
            }
            case "/Member/ShippingAddress":
                return ok("ShippingAddressInfo", addressesOf(member(q)));
            case "/Member/EditShippingAddress":
                return editAddress(member(q), body);
            case "/Member/DelShippingAddress": {
                Member m = member(q);
                Address a = ownAddress(m, (int) num(q, "addressId"));
                addresses.remove(a);
                List<Address> left = addressesOf(m);
                if (a.IsDefault && !left.isEmpty()) {
                    makeDefault(m, left.get(0));
                }
                return ok();
            }
            case "/Member/SetDefaultShippingAddress": {
                Member m = member(q);
                makeDefault(m, ownAddress(m, (int) num(q, "addressId")));
                return ok();
            }
            case "/Get/Agreement": {
                String text = seed.AgreementInfo.get(str(q, "type"));
                if (text == null) {
                    throw new Fail(-100, "没有该协议");
                }
                JsonObject info = new JsonObject();
                info.addProperty("AgreementContent", text);
                return ok("AgreementInfo", info);
            }
            case "/Product/GetCategory": {
                int parentId = q.containsKey("parentid") ? (int) num(q, "parentId") : 0;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : seed.CategoryInfo) {
                    if (c.get("ParentId").getAsInt() == parentId) {
                        list.add(c);
                    }
                }
                return ok("CategoryInfo", list);
            }
            case "/Product/GetAllBrand":
                return ok("BrandInfo", seed.BrandInfo);
            case "/Product/GetHotSale": {
                List<Product> list = new ArrayList<>(seed.ProductInfo);
                Collections.sort(list, new Comparator<Product>() {
                    @Override
                    public int compare(Product a, Product b) {
                        return b.SaleCounts - a.SaleCounts;
                    }
                });
                return ok("ProductInfo", list.subList(0, Math.min(5, list.size())));
            }
            case "/Product/GetByBrandIdOrcategoryId": {
                List<Product> list = new ArrayList<>();
                for (Product p : seed.ProductInfo) {
                    if ((!q.containsKey("categoryid") || p.CategoryId == num(q, "categoryId"))
                            && (!q.containsKey("brandid") || p.BrandId == num(q, "brandId"))) {
                        list.add(p);
                    }
                }
                return ok("ProductInfo", list);
            }
            case "/ShopPingCart/GetMemberCart": {
                LinkedHashMap<Integer, Integer> cart = cart(member(q));
                if (cart.isEmpty()) {
                    throw new Fail(-100, "购物车为空");
                }
                List<JsonObject> lines = new ArrayList<>();
                for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
                    Sku sku = sku(e.getKey(), null);
                    Product p = product(sku.ProductId);
                    JsonObject line = new JsonObject();
                    line.addProperty("ProductId", p.Id);
                    line.addProperty("ProductName", p.ProductName);
                    line.addProperty("ImagePath", p.ImagePath);
                    line.addProperty("Quantity", e.getValue());
                    line.add("SkuInfo", GSON.toJsonTree(sku));
                    lines.add(line);
                }
                return ok("ShopPingCartInfo", lines);
            }
            case "/ShopPingCart/EditShoppingCarts": {
                Member m = member(q);
                Sku sku = sku(q.containsKey("skuid") ? (int) num(q, "skuId") : 0, str(q, "skuCode"));
                if (sku == null) {
                    throw new Fail(-100, "商品不存在");
                }
                int count = (int) num(q, "count");
                if (count < 0) {
                    throw new Fail(-100, "数量有误");
                } else if (count == 0) {
                    cart(m).remove(sku.Id);
                } else {
                    cart(m).put(sku.Id, count);
                }
                return ok();
            }
            case "/ShopPingCart/ClearMemberCart":
                cart(member(q)).clear();
                return ok();
            case "/Shop/List": {
                List<Shop> list = new ArrayList<>();
                if (q.containsKey("latitude") && q.containsKey("longitude")) {
                    double lat = num(q, "Latitude"), lon = num(q, "Longitude");
                    for (Shop s : seed.ShopInfo) {
                        Shop copy = GSON.fromJson(GSON.toJsonTree(s), Shop.class);
                        copy.Distance = distance(lat, lon, s.Latitude, s.Longitude);
                        list.add(copy);
                    }
                    Collections.sort(list, new Comparator<Shop>() {
                        @Override
                        public int compare(Shop a, Shop b) {
                            return Double.compare(a.Distance, b.Distance);
                        }
                    });
                } else {
                    list.addAll(seed.ShopInfo);
                }
                return ok("ShopInfo", list);
            }
            case "/Order/Create":
                return createOrder(member(q), body);
            case "/Order/Get": {
                Member m = member(q);
                int status = intOf(body, "OrderStatus"), pageNo = Math.max(1, intOf(body, "PageNo"));
                int pageSize = intOf(body, "PageSize") > 0 ? intOf(body, "PageSize") : Integer.MAX_VALUE;
                List<Order> list = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (o.UserId == m.Id && (status == 0 || o.OrderStatus == status)) {
                        list.add(o);
                    }
                }
                long from = Math.min(list.size(), (long) (pageNo - 1) * pageSize);
                return ok("OrderInfo", list.subList((int) from, (int) Math.min(list.size(), from + pageSize)));
            }
            case "/Order/Detail":
                return ok("OrderInfo", ownOrder(member(q), longOf(body, "Id")));
            case "/Order/State": {
                Member m = member(q);
                Order o = ownOrder(m, longOf(body, "Id"));
                int to = intOf(body, "OrderStatus");
                if (to == 9 && (o.OrderStatus == 1 || o.OrderStatus == 2)) {
                    if (o.OrderStatus == 2) {
                        refund(m, o);
                    }
                    o.OrderStatus = 9;
                    o.CloseReason = "会员取消订单";
                } else if (to == 10 && o.OrderStatus == 4) {
                    o.OrderStatus = 10;
                    o.FinishDate = now();
                    for (OrderItem i : o.OrderItemInfo) {
                        product(i.ProductId).SaleCounts += i.Quantity;
                    }
                } else {
                    throw new Fail(-100, "订单当前状态不能进行此操作");
                }
                return ok("OrderInfo", o);
            }
            case "/Order/Shop": {
                Order o = order((long) num(q, "orderId"));
                if (o == null) {
                    throw new Fail(-100, "订单不存在");
                }
                return ok("ShopInfo", shop(o.ShopId));
            }
            case "/Order/Comment": {
                Order o = ownOrder(member(q), longOf(body, "OrderId"));
                if (o.OrderStatus != 10 || o.IsComment != 0) {
                    throw new Fail(-100, "该订单不能评价");
                }
                Comment c = new Comment();
                c.ServiceMark = intOf(body, "ServiceMark");
                if (c.ServiceMark < 1 || c.ServiceMark > 3) {
                    throw new Fail(-100, "请选择评价");
                }
                c.ComplaintReason = body.has("ComplaintReason") && !body.get("ComplaintReason").isJsonNull()
                        ? body.get("ComplaintReason").getAsString() : "";
                c.CommentDate = now();
                comments.put(o.Id, c);
                o.IsComment = 1;
                return ok();
            }
            case "/Order/GetComment": {
                Comment c = comments.get((long) num(q, "orderId"));
                if (c == null) {
                    throw new Fail(-100, "该订单暂无评价");
                }
                JsonObject a = ok(), comment = new JsonObject(), complaint = new JsonObject();
                comment.addProperty("ServiceMark", c.ServiceMark);
                comment.addProperty("CommentDate", c.CommentDate);
                complaint.addProperty("ComplaintReason", c.ComplaintReason);
                a.add("OrderCommentInfo", comment);
                a.add("OrderComplaintInfo", complaint);
                return a;
            }
            case "/Marketing/GetUserBonus":
                return ok("BonusReceiveInfo", bonuses(member(q), -1));
            case "/Get/AvailableBonus":
                return ok("BonusReceiveInfo", bonuses(member(q), num(q, "amount")));
            case "/Marketing/GetBonusRule":
                return ok("BonusInfo", seed.BonusInfo);
            case "/Marketing/GiveAmount": {
                Rule r = bestRule(num(q, "RechargeAmount"));
                if (r == null) {
                    throw new Fail(-100, "该金额没有赠送");
                }
                return ok("BonusInfo", Collections.singletonList(r));
            }
            case "/Capital/Get": {
                Member m = member(q);
                JsonObject c = new JsonObject();
                c.addProperty("Id", m.Id);
                c.addProperty("MemId", m.Id);
                c.addProperty("Balance", m.Balance);
                c.addProperty("FreezeAmount", m.FreezeAmount);
                c.addProperty("ChargeAmount", m.ChargeAmount);
                return ok("CapitalInfo", c);
            }
            case "/Charge/Create": {
                Member m = member(q);
                Charge c = new Charge();
                c.ChargeAmount = round(num(q, "Amount"));
                if (c.ChargeAmount <= 0) {
                    throw new Fail(-100, "充值金额有误");
                }
                Rule r = bestRule(c.ChargeAmount);
                c.Id = nextChargeId++;
                c.MemId = m.Id;
                c.GiveAmount = r == null ? 0 : r.GiveAmount;
                c.ChargeTime = now();
                charges.add(c);
                return ok("ChargeDetailInfo", c);
            }
            case "/Capital/Pay":
                return pay(member(q), body);
            case "/Payment/Gateway":
                return gateway(member(q), body);
            default:
                return null;
        }
    }

    private JsonObject register(Map<String, String> q, JsonObject body) {
        Member m = GSON.fromJson(body, Member.class);
        if (m.Mobile == null || !m.Mobile.matches("1\\d{10}")) {
            throw new Fail(-100, "手机号码格式不正确");
        }
        checkSms(m.Mobile, str(q, "VerificationCode"));
        if (m.Password == null || m.Password.isEmpty()) {
            throw new Fail(-100, "请输入密码");
        }
        if (m.UserName == null || m.UserName.isEmpty()) {
            m.UserName = m.Mobile;
        }
        if (memberByMobile(m.Mobile) != null || memberByName(m.Mobile) != null) {
            throw new Fail(-97, "该手机号已注册");
        }
        if (memberByName(m.UserName) != null || memberByMobile(m.UserName) != null) {
            throw new Fail(-97, "该用户名已被使用");
        }
        m.Id = nextMemberId++;
        if (m.DeviceID == null) {
            m.DeviceID = str(q, "DeviceID");
        }
        m.InviteCode = str(q, "inviteCode");
        m.Balance = m.FreezeAmount = m.ChargeAmount = 0;
        m.Bonuses = new ArrayList<>();
        seed.MemberInfo.add(m);
        smsCodes.remove(m.Mobile);
        return ok("MemberInfo", view(login(m)));
    }

    private JsonObject editAddress(Member m, JsonObject body) {
        Address a = GSON.fromJson(body, Address.class);
        if (empty(a.ShipTo) || empty(a.Phone) || empty(a.Address)) {
            throw new Fail(-100, "请填写联系人、联系电话和收货地址");
        }
        a.UserId = m.Id;
        boolean first = addressesOf(m).isEmpty(), wanted = a.IsDefault;
        if (a.Id == 0) {
            a.Id = nextAddressId++;
            a.IsDefault = false;
            addresses.add(a);
        } else {
            Address old = ownAddress(m, a.Id);
            a.IsDefault = old.IsDefault;
            addresses.set(addresses.indexOf(old), a);
        }
        if (first || wanted) {
            makeDefault(m, a);
        }
        return ok("ShippingAddressInfo", addressesOf(m));
    }

    private JsonObject createOrder(Member m, JsonObject body) {
        LinkedHashMap<Integer, Integer> cart = cart(m);
        if (cart.isEmpty()) {
            throw new Fail(-100, "购物车为空");
        }
        Address a = ownAddress(m, intOf(body, "AddressId"));
        Order o = new Order();
        try {
            String time = body.get("AppointmentTime").getAsString().replace('T', ' ');
            o.AppointmentTime = LocalDateTime.parse(time, APPOINTMENT).format(ISO);
        } catch (RuntimeException e) {
            throw new Fail(-100, "请选择预约时间");
        }
        o.Id = nextOrderId++;
        o.OrderStatus = 1;
        o.OrderDate = now();
        o.Platform = intOf(body, "Platform");
        o.UserId = m.Id;
        o.UserName = m.UserName;
        o.AddressId = a.Id;
        o.ShipTo = a.ShipTo;
        o.CellPhone = a.Phone;
        o.Address = a.Address + (a.HouseNumber == null ? "" : a.HouseNumber);
        o.RegionFullName = orEmpty(a.ProvinceName) + orEmpty(a.CityName) + orEmpty(a.DistrictName);
        o.Latitude = a.Latitude;
        o.Longitude = a.Longitude;
        Shop nearest = null;
        for (Shop s : seed.ShopInfo) {
            double d = distance(a.Latitude, a.Longitude, s.Latitude, s.Longitude);
            if (nearest == null || d < o.Distance) {
                nearest = s;
                o.Distance = d;
            }
        }
        o.ShopId = nearest.Id;
        o.ShopName = nearest.Name;
        double total = 0;
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            Sku sku = sku(e.getKey(), null);
            Product p = product(sku.ProductId);
            OrderItem i = new OrderItem();
            i.Id = nextItemId++;
            i.OrderId = o.Id;
            i.ProductId = p.Id;
            i.ProductName = p.ProductName;
            i.ThumbnailsUrl = p.ImagePath;
            i.SKU = sku.Id;
            i.SkuCode = sku.SkuCode;
            i.ShopId = o.ShopId;
            i.Quantity = e.getValue();
            i.SalePrice = i.CostPrice = sku.SalePrice;
            i.RealTotalPrice = round(sku.SalePrice * i.Quantity);
            total += i.RealTotalPrice;
            o.OrderItemInfo.add(i);
        }
        o.ProductTotalAmount = o.CostTotalAmount = round(total + o.Freight);
        orders.add(o);
        cart.clear();
        return ok("OrderInfo", o);
    }

    private JsonObject pay(Member m, JsonObject body) {
        Order o = ownOrder(m, longOf(body, "Id"));
        if (o.OrderStatus != 1) {
            throw new Fail(-100, "订单不是待付款状态");
        }
        Bonus b = usableBonus(m, intOf(body, "BonusId"), o.CostTotalAmount);
        double discount = b == null ? 0 : Math.min(b.Price, o.CostTotalAmount);
        double amount = round(o.CostTotalAmount - discount);
        if (m.Balance < amount) {
            throw new Fail(1, "账户余额不足");
        }
        m.Balance = round(m.Balance - amount);
        if (b != null) {
            b.State = 2;
            b.UseAmount = discount;
            o.BonusId = b.Id;
        }
        o.DiscountAmount = discount;
        o.OrderStatus = 2;
        o.PaymentTypeName = BALANCE_PAY;
        o.PaymentTypeGateway = "Capital";
        o.PayDate = now();
        return ok("OrderInfo", o);
    }

    /** The order string Alipay's client takes; nothing is paid until Alipay notifies, which it never does here. */
    private JsonObject gateway(Member m, JsonObject body) {
        int type = intOf(body, "OrderType");
        long id = longOf(body, "Id");
        String tradeNo, subject;
        double amount;
        if (type == 0) {
            Order o = ownOrder(m, id);
            if (o.OrderStatus != 1) {
                throw new Fail(-100, "订单不是待付款状态");
            }
            Bonus b = usableBonus(m, intOf(body, "BonusId"), o.CostTotalAmount);
            amount = round(o.CostTotalAmount - (b == null ? 0 : Math.min(b.Price, o.CostTotalAmount)));
            tradeNo = "O" + o.Id;
            subject = o.OrderItemInfo.get(0).ProductName + (o.OrderItemInfo.size() > 1 ? "等" : "");
        } else if (type == 1) {
            Charge c = null;
            for (Charge x : charges) {
                if (x.Id == id && x.MemId == m.Id) {
                    c = x;
                }
            }
            if (c == null || c.ChargeStatus != 0) {
                throw new Fail(-100, "充值订单不存在或已支付");
            }
            amount = c.ChargeAmount;
            tradeNo = "C" + c.Id;
            subject = "账户充值";
        } else {
            throw new Fail(-100, "订单类型有误");
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", tradeNo);
        biz.addProperty("total_amount", String.format("%.2f", amount));
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        // The string has no app_id, sign_type or sign parameter, unlike an order string made by a
        // real Alipay merchant server, which must carry all three for Alipay's client to start a
        // payment.
        String orderString = "biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                + now().replace('T', ' ') + "&version=1.0";
        JsonObject payment = new JsonObject();
        payment.addProperty("PayData", orderString);
        return ok("Payment", payment);
    }

    private void refund(Member m, Order o) {
        if (BALANCE_PAY.equals(o.PaymentTypeName)) {
            m.Balance = round(m.Balance + o.CostTotalAmount - o.DiscountAmount);
        }
        for (Bonus b : m.Bonuses) {
            if (o.BonusId != 0 && b.Id == o.BonusId) {
                b.State = 1;
                b.UseAmount = 0;
            }
        }
    }

    /** The member's bonuses (expired ones marked State 3); with amount >= 0 only the usable ones it reaches. */
    private List<Bonus> bonuses(Member m, double amount) {
        String now = now();
        List<Bonus> list = new ArrayList<>();
        for (Bonus b : m.Bonuses) {
            if (b.State == 1 && b.EndTime.compareTo(now) < 0) {
                b.State = 3;
            }
            if (amount < 0 || (b.State == 1 && b.OrderAmount <= amount)) {
                list.add(b);
            }
        }
        return list;
    }

    private Bonus usableBonus(Member m, int id, double amount) {
        if (id == 0) {
            return null;
        }
        for (Bonus b : bonuses(m, amount)) {
            if (b.Id == id) {
                return b;
            }
        }
        throw new Fail(-100, "红包不可用");
    }

    private Rule bestRule(double amount) {
        Rule best = null;
        for (Rule r : seed.BonusInfo) {
            if (r.RechargeAmount <= amount && (best == null || r.RechargeAmount > best.RechargeAmount)) {
                best = r;
            }
        }
        return best;
    }

    private Member login(Member m) {
        m.Token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(m.Token, m);
        return m;
    }

    /** MemberInfo as the app reads it: no password, no account. */
    private static JsonObject view(Member m) {
        JsonObject o = GSON.toJsonTree(m).getAsJsonObject();
        for (String hidden : new String[]{"Password", "InviteCode", "Balance", "FreezeAmount", "ChargeAmount", "Bonuses"}) {
            o.remove(hidden);
        }
        return o;
    }

    private Member member(Map<String, String> q) {
        Member m = tokens.get(str(q, "token"));
        if (m == null) {
            throw new Fail(-100, "登录已失效，请重新登录");
        }
        return m;
    }

    private Member memberByMobile(String mobile) {
        for (Member m : seed.MemberInfo) {
            if (m.Mobile != null && m.Mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    private Member memberByName(String name) {
        for (Member m : seed.MemberInfo) {
            if (m.UserName != null && m.UserName.equals(name)) {
                return m;
            }
        }
        return null;
    }

    private void checkSms(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code.trim())) {
            throw new Fail(-100, "短信验证码错误");
        }
    }

    private List<Address> addressesOf(Member m) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.UserId == m.Id) {
                list.add(a.IsDefault ? 0 : list.size(), a);
            }
        }
        return list;
    }

    private Address ownAddress(Member m, int id) {
        for (Address a : addresses) {
            if (a.Id == id && a.UserId == m.Id) {
                return a;
            }
        }
        throw new Fail(-100, "收货地址不存在");
    }

    private void makeDefault(Member m, Address chosen) {
        for (Address a : addressesOf(m)) {
            a.IsDefault = a == chosen;
        }
    }

    private LinkedHashMap<Integer, Integer> cart(Member m) {
        LinkedHashMap<Integer, Integer> cart = carts.get(m.Id);
        if (cart == null) {
            cart = new LinkedHashMap<>();
            carts.put(m.Id, cart);
        }
        return cart;
    }

    private Sku sku(int id, String code) {
        for (Product p : seed.ProductInfo) {
            for (Sku s : p.SKUInfo) {
                if (s.Id == id || (id == 0 && s.SkuCode.equals(code))) {
                    return s;
                }
            }
        }
        return null;
    }

    private Product product(long id) {
        for (Product p : seed.ProductInfo) {
            if (p.Id == id) {
                return p;
            }
        }
        return null;
    }

    private Shop shop(long id) {
        for (Shop s : seed.ShopInfo) {
            if (s.Id == id) {
                return s;
            }
        }
        throw new Fail(-100, "店铺不存在");
    }

    private Order order(long id) {
        for (Order o : orders) {
            if (o.Id == id) {
                return o;
            }
        }
        return null;
    }

    private Order ownOrder(Member m, long id) {
        Order o = order(id);
        if (o == null || o.UserId != m.Id) {
            throw new Fail(-100, "订单不存在");
        }
        return o;
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    static String now() {
        return LocalDateTime.now().format(ISO);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(Map<String, String> q, String name) {
        String v = q.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    private static String need(Map<String, String> q, String name) {
        String v = str(q, name);
        if (v.isEmpty()) {
            throw new Fail(-100, "缺少参数 " + name);
        }
        return v;
    }

    private static double num(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(need(q, name));
        } catch (NumberFormatException e) {
            throw new Fail(-100, "参数有误 " + name);
        }
    }

    private static int intOf(JsonObject body, String name) {
        return (int) longOf(body, name);
    }

    private static long longOf(JsonObject body, String name) {
        JsonElement v = body.get(name);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    static JsonObject answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject ok() {
        return answer(100, "成功");
    }

    private static JsonObject ok(String name, Object value) {
        JsonObject o = ok();
        o.add(name, GSON.toJsonTree(value));
        return o;
    }
}
