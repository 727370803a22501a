/*
 * Command-line tool that reflects over PostService's declared methods and prints a wiki-markup
 * report to standard output. The report has three sections: each Java method signature padded
 * alongside its return type; the methods grouped by HTTP verb with their paths; and all verb/path
 * pairs sorted by path. Verb and path come from the Retrofit GET, POST, PUT and DELETE
 * annotations, and a method without one appears only in the first section. The methodType map and
 * the restMethodPaths list gather the same annotated entries in one pass, and both are printed
 * after the loop.
 */
package hr.taltalix.post.androidclient;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

public class FetchUrls {



    /**
     * Entry point; the arguments are ignored.
     */
    public static void main(String[] args) {
        StringBuilder result = new StringBuilder(RESULTING_WIKI);
        Method methods[] = PostService.class.getDeclaredMethods();
        List<RestMethodPaths> restMethodPaths = Lists.newArrayList();
        // All four verbs are pre-seeded with empty lists, so the lookups inside the loop never
        // return null.
        Map<RestMethod, List<PathMethod>> methodType = Maps.newHashMap();
        methodType.put(RestMethod.DELETE, Lists.<PathMethod>newArrayList());
        methodType.put(RestMethod.PUT, Lists.<PathMethod>newArrayList());
        methodType.put(RestMethod.GET, Lists.<PathMethod>newArrayList());
        methodType.put(RestMethod.POST, Lists.<PathMethod>newArrayList());
        for (Method method : methods) {
            Type returnType = method.getGenericReturnType();
            Type[] genericParameterTypes = method.getGenericParameterTypes();
            // Builds " T1,T2," and then drops the trailing comma, so a two-parameter method prints
            // as name( T1,T2 ). With no parameters the list stays a single space and the method
            // prints as name(  ).
            String parameterList = " ";
            for(Type type : genericParameterTypes) {
                parameterList += type + ",";
            }
            if(parameterList.contains(",")) {
                parameterList = parameterList.substring(0, parameterList.length() - 1);
            }
            String redak = method.getName() + "(" + parameterList + " )";
            Annotation[] declaredAnnotations = method.getDeclaredAnnotations();
            // Each declared annotation is checked against the four verbs, so a method carrying
            // more than one verb annotation is listed once per verb.
            for (Annotation declaredAnnotation : declaredAnnotations) {
                if(declaredAnnotation.annotationType().isAssignableFrom(GET.class)) {
                    String getPath = getPath(method.getAnnotation(GET.class));
                    List<PathMethod> listPath = methodType.get(RestMethod.GET);
                    listPath.add(new PathMethod(getPath, redak));
                    restMethodPaths.add(new RestMethodPaths(RestMethod.GET, getPath));
                    methodType.put(RestMethod.GET, listPath);
                }else if(declaredAnnotation.annotationType().isAssignableFrom(POST.class)) {
                    String postPath = postPath(method.getAnnotation(POST.class));
                    List<PathMethod> listPath = methodType.get(RestMethod.POST);
                    listPath.add(new PathMethod(postPath, redak));
                    restMethodPaths.add(new RestMethodPaths(RestMethod.POST, postPath));
                    methodType.put(RestMethod.POST, listPath);
                } else if(declaredAnnotation.annotationType().isAssignableFrom(PUT.class)) {
                    String putPath = putPath(method.getAnnotation(PUT.class));
                    List<PathMethod> listPath = methodType.get(RestMethod.PUT);
                    listPath.add(new PathMethod(putPath, redak));
                    restMethodPaths.add(new RestMethodPaths(RestMethod.PUT, putPath));
                    methodType.put(RestMethod.PUT, listPath);
                } else if(declaredAnnotation.annotationType().isAssignableFrom(DELETE.class)) {
                    String deletePath = deletePath(method.getAnnotation(DELETE.class));
                    List<PathMethod> listPath = methodType.get(RestMethod.DELETE);
                    listPath.add(new PathMethod(deletePath, redak));
                    restMethodPaths.add(new RestMethodPaths(RestMethod.DELETE, deletePath));
                    methodType.put(RestMethod.DELETE, listPath);
                }
            }
            // The signature is padded to 120 characters so the return types line up. padEnd never
            // truncates, so a longer signature simply pushes its comma further right.
            String red = Strings.padEnd(redak, 120, ' ') + ", " + returnType;
            result.append(red).append(NEW_LINE);
        }
        result.append(RESULTING_WIKI_AFTER);
        // Groups follow HashMap key iteration order, not enum declaration order. Within a group,
        // entries keep the order in which reflection returned the methods.
        for(RestMethod restMethod : methodType.keySet()) {
            List<PathMethod> pathMethods = methodType.get(restMethod);
            result.append(NEW_LINE);
            for(PathMethod path : pathMethods) {
                String red = Strings.padEnd(restMethod.name(), 10, ' ') + Strings.padEnd(path.getPath(), 100, ' ') + ", " + path.getMethod();
                result.append(red).append(NEW_LINE);
            }
        }
        result.append(RESULTING_WIKI_FINISH).append(NEW_LINE);
        result.append(RESULTING_WIKI_REST_CALLS);
        // Compares by path only, using String.compareTo, so the order is lexicographic and
        // case-sensitive. sortedCopy is stable, so entries sharing a path keep their collection
        // order.
        Ordering<RestMethodPaths> pathMethodOrdering = Ordering.from(new Comparator<RestMethodPaths>() {
            @Override
            public int compare(RestMethodPaths o1, RestMethodPaths o2) {
                return o1.getPath().compareTo(o2.getPath());
            }
        });
        List<RestMethodPaths> sortedPathMethods = pathMethodOrdering.sortedCopy(restMethodPaths);
        result.append(NEW_LINE).append(NEW_LINE);
        for(RestMethodPaths path : sortedPathMethods) {
            String red = Strings.padEnd(path.getMethod().name(), 10, ' ') + Strings.padEnd(path.getPath(), 100, ' ');
            result.append(red).append(NEW_LINE);
        }
        result.append(RESULTING_WIKI_FINISH);
        System.out.println(result.toString());
    }

    /**
     * Wiki headers and source-block delimiters that frame the sections. RESULTING_WIKI_AFTER
     * closes the first block, and RESULTING_WIKI_FINISH closes the second and third blocks.
     */
    public static final String RESULTING_WIKI = "==== JAVA pozivi ====\n\n<source lang=\"java\">\n";
    public static final String RESULTING_WIKI_AFTER = "\n</source>\n\n==== REST JAVA pozivi ====\n\n<source lang=\"java\">\n";
    public static final String RESULTING_WIKI_REST_CALLS = "==== REST pozivi ====\n\n<source lang=\"java\">\n";
    public static final String RESULTING_WIKI_FINISH = "\n</source>\n";
    public static final String NEW_LINE = "\n";

    /**
     * One accessor per verb, each returning the annotation's path value unchanged.
     */
    private static String getPath(GET get) {
        return get.value();
    }

    private static String putPath(PUT put) {
        return put.value();
    }

    private static String deletePath(DELETE delete) {
        return delete.value();
    }

    private static String postPath(POST post) {
        return post.value();
    }

    /**
     * Verb keys for the grouped section; their names are printed as they stand.
     */
    static enum RestMethod {GET, PUT, POST, DELETE}

    /**
     * Verb/path pair collected for the sorted third section.
     */
    public static class RestMethodPaths {
        private RestMethod method;
        private String path;

        public RestMethodPaths(RestMethod method, String path) {
            this.method = method;
            this.path = path;
        }

        public RestMethod getMethod() {
            return method;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Path paired with the formatted signature string it belongs to, used in the grouped second
     * section.
     */
    public static class PathMethod {
        private String path;
        private String method;

        public PathMethod(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String getPath() {
            return path;
        }

        public String getMethod() {
            return method;
        }
    }
}
