/*
 * Finds service implementations with ServiceLoader and picks one either by its isDefault flag or
 * by a name matched without regard to case. loadAll reads every provider of a service class once,
 * under LOCK, and stores the list in CACHED under the class name. loadDefault scans that list for
 * an implementation that reports itself default, then for one whose class is defclazz, and then
 * creates a new defclazz. loadByName checks CACHED_NAME, then matches getName over the cached
 * list, and otherwise falls back to loadDefault. When nothing is found, throwException decides
 * between an IllegalStateException and a null return.
 */
package org.ralvenex.extension.spi;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.ralvenex.extension.conversion.IDefault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取SpiServiceLoader
 **/
public class SpiServiceUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpiServiceUtil.class);
    /**
     * new String gives a distinct object, so this monitor is not shared with the interned literal
     * "0" used anywhere else; loadAll and loadByName both synchronize on it.
     */
    private static String LOCK=new String("0");
    /**
     * Keyed by service class name; an empty list is stored when no provider exists, so the key's
     * presence alone marks the class as loaded.
     */
    private static final Map<String, CopyOnWriteArrayList<?>> CACHED=new ConcurrentHashMap<>();
    /**
     * Keyed by "<service class name>.<name>" with name as the caller passed it, so "Foo" and "foo"
     * get separate entries even though matching ignores case.
     */
    private static final Map<String, Object> CACHED_NAME=new ConcurrentHashMap<>();

    /**
     * 导入SpiServiceLoader,默认方式
     * @param clazz 导入的服务类
     * @param defclazz 默认导入的实现类
     * @param 服务类需要实现IDefault,并且重写is Default判定默认处理
     * @param <S>
     * @return
     */
    public static <S extends IDefault> S loadDefault(Class<S> clazz, Class<?> defclazz) {
        return loadDefault(clazz, defclazz, true);
    }

    /**
     * 导入SpiServiceLoader,默认方式
     * @param clazz 导入的服务类
     * @param defclazz 默认导入的实现类
     * @param throwException 没找到是否抛出异常
     * @param 服务类需要实现IDefault,并且重写is Default判定默认处理
     * @param <S>
     * @return
     */
    public static <S extends IDefault> S loadDefault(Class<S> clazz, Class<?> defclazz, boolean throwException) {
        // loadAll runs ServiceLoader once per service class, so registered implementations are
        // found even when nothing has loaded them before.
        loadAll(clazz);
        // The empty default list only guards against a missing entry; the loop below then finds
        // nothing and falls through to the defclazz handling.
        CopyOnWriteArrayList<S> spi= (CopyOnWriteArrayList<S>) CACHED.getOrDefault(clazz.getName(),new CopyOnWriteArrayList<>());

        IDefault service = null, defclazzService=null ;
        Iterator<S> iterator=spi.iterator();
        boolean first = true;
        while (iterator.hasNext()) {
            if(first && LOGGER.isDebugEnabled()) {
                LOGGER.debug("Iterator {}", clazz.getName());
            }
            first = false;
            service = iterator.next();
            // Classes are compared by name, so a provider whose class has the same name as
            // defclazz matches even if another class loader loaded it.
            if(Objects.nonNull(defclazz) && defclazz.getName().equals(service.getClass().getName())) {
                defclazzService = service;
            }
            // The first provider in ServiceLoader order that reports isDefault wins at once; the
            // defclazz match is used only when no provider is default.
            if (service.isDefault()) {
                return (S) service;
            }
        }
        if (Objects.nonNull(defclazzService)) {
            return (S) defclazzService;
        }
        if (Objects.nonNull(defclazz)) {
            try {
                // A new instance is created on every such call and is not cached; an abstract
                // class or a class with no accessible no-arg constructor ends in the catch below.
                return (S) defclazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                if (throwException) {
                    throw new IllegalStateException(String.format(
                            "No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!",
                            clazz.getName()), e);
                } else {
                    return null;
                }
            }

        }
        // Reached when there are no matching providers and defclazz is null.
        if (throwException) {
            throw new IllegalStateException(String.format(
                    "No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!",
                    clazz.getName()));
        }
        return null;
    }

    /**
     * 根据制定名称获取SpiService
     * @param <S>
     * @param clazz 服务类
     * @param name  实现类名称
     * @return 如果name 未找到默认处理
     */
    public static <S extends IDefault> S loadByName(Class<S> clazz, String name, Class<?> defclazz) {
        return loadByName(clazz, name, defclazz, true);
    }

    /**
     * 缓存clazz所有服务类
     * @param clazz
     * @param <S>
     */
    public static <S extends IDefault> void loadAll(Class<S> clazz) {
        String cacheKey=clazz.getName();

        // The containsKey check sits inside the lock, so two threads asking for the same class do
        // not both run ServiceLoader.
        synchronized (LOCK){
            if(CACHED.containsKey(cacheKey)){
                return ;
            }
            CopyOnWriteArrayList<S> spi=new CopyOnWriteArrayList<>();

            // Providers are looked up through the service interface's own class loader, not the
            // thread's context loader.
            ServiceLoader<S> loader = ServiceLoader.load(clazz, clazz.getClassLoader());
            Iterator<S> iterator = loader.iterator();
            while(iterator.hasNext()) {
                spi.add(iterator.next());
            }
            CACHED.put(cacheKey,spi);


        }

    }

    /**
     * 根据制定名称获取SpiService
     * @param <S>
     * @param clazz 服务类
     * @param name 处理实现类名称
     * @param throwException 如果name 未找到是否抛异常
     * @return
     */
    public static <S extends IDefault> S loadByName(Class<S> clazz, String name, Class<?> defclazz, boolean throwException) {

        // Only non-blank names are looked up in the name cache; a blank or null name goes on to
        // the list scan, where it never matches.
        if (StringUtils.isNotBlank(name)) {
            String cacheKey=clazz.getName()+ "." + name;

            S service= (S) CACHED_NAME.get(cacheKey);
            if(Objects.nonNull(service)){
                return service ;
            }
        }

        // StringUtils.startsWith returns false for null, so only a real name beginning "java.lang"
        // skips the name search and goes straight to the default lookup.
        if (StringUtils.startsWith(name, "java.lang")) {
            return loadDefault(clazz, defclazz, throwException);
        }
        CopyOnWriteArrayList<S> spi=null;
        synchronized (LOCK) {


            spi = (CopyOnWriteArrayList<S>) CACHED.getOrDefault(clazz.getName(), new CopyOnWriteArrayList<>());
            if (Objects.isNull(spi) || spi.size()==0) {
                loadAll(clazz);
                spi = (CopyOnWriteArrayList<S>) CACHED.getOrDefault(clazz.getName(), new CopyOnWriteArrayList<>());
                if (Objects.isNull(spi) || spi.size()==0) {

                    if (throwException) {
                        throw new IllegalStateException(String.format(
                                "No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!",
                                clazz.getName()));
                    }
                    return null;
                }
            }
        }
        for (Iterator<S> iterator=spi.iterator(); iterator.hasNext();) {
            IDefault service =iterator.next();
            // Blank names on either side never match, and the first provider whose getName equals
            // name ignoring case is cached and returned.
            if (StringUtils.isNotBlank(service.getName()) && StringUtils.isNotBlank(name) &&service.getName()
                    .equalsIgnoreCase(name)) {
                String cacheKey=clazz.getName()+ "." + name;
                CACHED_NAME.put(cacheKey,service);
                return (S) service;
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "No implementation of '{}' defined in /META-INF/services/{}, please check whether the file exists and has the right implementation class!",
                    name, clazz.getName());
        }
        // An unmatched name is treated like a default request, so defclazz and throwException
        // still apply.
        return loadDefault(clazz, defclazz, throwException);

    }

}
